/*
 * Picks a random entry from the bookmark database's remind list and posts it as a notification:
 * the learning-language text is the title and the native text is the body. Tapping the
 * notification opens HomeActivity with the chosen index as an extra. It returns without posting
 * when the list is null or empty. The notification is built the same way as the daily reminder,
 * through a shared high-importance channel on O and later and a plain insistent notification
 * before that.
 */
package com.jalnotia.arabicbeginner.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.jalnotia.arabicbeginner.HomeActivity;
import com.jalnotia.arabicbeginner.R;
import com.jalnotia.arabicbeginner.common.Def;
import com.jalnotia.arabicbeginner.common.Util;
import com.jalnotia.arabicbeginner.database.BookMarkDB;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {
	private final int mId = 602;
	/**
	 * Both entries and pos are instance fields, and the previous pos is passed into
	 * getRandomIndex.
	 */
	ArrayList<GeneralEntry> entries;
	private NotificationManager notifManager;
	int pos = -1;
	final int NOTIFY_ID = 111;
	@Override
	public void onReceive(Context context, Intent arg1) {
		
		BookMarkDB bookmarkDB = new BookMarkDB(context);
		entries = bookmarkDB.getAllRemindEntry();
		// Leaving here when the list is null or empty means entries.get is never reached on an
		// empty list.
		if(entries==null||entries.size() == 0)
			return;
		// The bounds are inclusive indices: with 4 entries the range is 0 to 3.
		pos = Util.getRandomIndex(pos, 0, entries.size()-1);
		String notifTitle = entries.get(pos).getLanguageLearning();
		String notifContent = entries.get(pos).getLanguageNative();

		Intent resultIntent = new Intent(context, HomeActivity.class);
		// The extra holds an index into the remind list as it was read during this broadcast.
		resultIntent.putExtra(Def.EXTRA_PHRASE_ENTRY_POS, pos);
	    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
	    stackBuilder.addNextIntent(resultIntent);
	    // With request code 0 and FLAG_UPDATE_CURRENT, a later alarm refreshes the extras of an
	    // existing pending intent. Tapping an older notification therefore delivers the newest
	    // pos.
	    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
	            PendingIntent.FLAG_UPDATE_CURRENT);
	    NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.notify(NOTIFY_ID, setNotificationCompatBuilder(context,notifTitle,notifContent,resultPendingIntent).build());
		} else {
			NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(notifTitle)
					.setContentText(notifContent);
			notifBuilder.setContentIntent(resultPendingIntent);
			Notification notify = notifBuilder.build();
			notify.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
			nm.notify(mId, notify);
		}
	}
	/**
	 * Returns null below O; it is only called from the O-and-later branch, where the channel is
	 * created only if it does not exist yet.
	 */
	@SuppressLint("WrongConstant")
	private NotificationCompat.Builder setNotificationCompatBuilder(Context context,String title,String message,PendingIntent resultPendingIntent){
		NotificationCompat.Builder notificationBuilder = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			String NOTIFICATION_CHANNEL_ID = "my_package_channel_1";
			if(notifManager== null)
				notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel = notifManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
			if (notificationChannel == null) {
				int importance = NotificationManager.IMPORTANCE_HIGH;
				notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "my_package_channel", importance);
				notificationChannel.setDescription("my_package_first_channel");
				notificationChannel.enableVibration(true);
				notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
				notifManager.createNotificationChannel(notificationChannel);
			}
			notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
			notificationBuilder.setContentTitle(title)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentText(message)
					.setDefaults(Notification.DEFAULT_ALL)
					.setAutoCancel(true)
					.setContentIntent(resultPendingIntent)
					.setTicker(message);
		}
		return notificationBuilder;
	}
}
