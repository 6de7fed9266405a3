/*
 * When a broadcast arrives, reschedules the daily learning alarm with
 * Def.NUM_DAY_ALARM_LEARN_DAILY and the favourite-word alarm, ignoring the intent.
 */
package com.jalnotia.arabicbeginner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnotia.arabicbeginner.common.Def;
import com.jalnotia.arabicbeginner.common.Util;

public class OnBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent arg1) {
		Util.setAlarmLearnDaily(context, Def.NUM_DAY_ALARM_LEARN_DAILY);
		Util.setAlarmLearnWordFav(context);
	}
}
