#!/usr/bin/env bash
# Starts the app in its host (Robolectric) with the content-server stand-in; arguments are taps, in order.
# Example: ./start.sh fr_select_language_learning English btn_get_start
set -euo pipefail
cd "$(dirname "$0")"
taps=$(IFS='|'; echo "$*")
mvn -B -q -Pstart test -Dtaps="$taps" -Dsurefire.failIfNoSpecifiedTests=false
