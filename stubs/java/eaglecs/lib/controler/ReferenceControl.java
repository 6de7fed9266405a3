// Stand-in for the maker's library class eaglecs.lib.controler.ReferenceControl (not served by any registry): reminder and speaker preferences.
package eaglecs.lib.controler;

import android.content.Context;
import android.content.SharedPreferences;

public class ReferenceControl {

    private static final String PREF = "EAGLECS_REF";
    private static final String SOUND_REMIND = "SOUND_REMIND";
    private static final String INTERVAL_HALF_HOUR_REMINDER = "INTERVAL_HALF_HOUR_REMINDER";
    private static final String SPEAKER_ERROR = "SPEAKER_ERROR";

    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences(PREF, 0);
    }

    // index into R.array.sound_remind
    public static int getSoundRemind(Context context) {
        return pref(context).getInt(SOUND_REMIND, 0);
    }

    public static void setSoundRemind(Context context, int index) {
        pref(context).edit().putInt(SOUND_REMIND, index).commit();
    }

    // in half hours, 1-based (1 = 30 minutes)
    public static int getIntervalHaftHourReminder(Context context) {
        return pref(context).getInt(INTERVAL_HALF_HOUR_REMINDER, 1);
    }

    public static void setIntervalHaftHourReminder(Context context, int halfHours) {
        pref(context).edit().putInt(INTERVAL_HALF_HOUR_REMINDER, halfHours).commit();
    }

    // set once the speech recognizer has failed
    public static boolean isSpeakerError(Context context) {
        return pref(context).getBoolean(SPEAKER_ERROR, false);
    }

    public static void setSpeakerError(Context context, boolean error) {
        pref(context).edit().putBoolean(SPEAKER_ERROR, error).commit();
    }
}
