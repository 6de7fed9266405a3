/*
 * Posts a reminder notification that opens HomeActivity, then lowers the score of every category
 * bookmark by 3 and saves each one back. On API 26 and later the notification goes through a
 * high-importance channel that is created the first time it is missing. Older versions build a
 * plain notification whose flags are replaced with auto-cancel and insistent. The incoming intent
 * is never read.
 */
package com.jalnotia.arabicbeginner.receiver;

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
import com.jalnotia.arabicbeginner.database.BookMarkDB;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;

import java.util.ArrayList;

public class AlarmLearnDailyReceiver extends BroadcastReceiver {
	/**
	 * Pre-O notifications are posted under 602 and O and later under 111, so each new post
	 * replaces the previous one with the same id.
	 */
	private final int mId = 602;
	final int NOTIFY_ID = 111;
	private NotificationManager notifManager;
	@Override
	public void onReceive(Context context, Intent arg1) {
		
		String notifTitle = context.getString(R.string.app_name);
		String notifContent = context.getString(R.string.alarm_learn_korean);
		
		Intent resultIntent = new Intent(context, HomeActivity.class);
	    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
	    stackBuilder.addNextIntent(resultIntent);
	    // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and refreshes
	    // its extras.
	    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
	            PendingIntent.FLAG_UPDATE_CURRENT);
	    NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// This branch checks the same version test as setNotificationCompatBuilder, which returns
		// null below O.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.notify(NOTIFY_ID, setNotificationCompatBuilder(context,notifTitle,notifContent,resultPendingIntent).build());
		} else {
			NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(notifTitle)
					.setContentText(notifContent);
			notifBuilder.setContentIntent(resultPendingIntent);
			Notification notify = notifBuilder.build();
			// Assigning flags drops any flags the builder set; FLAG_INSISTENT repeats the sound
			// until the notification is cancelled or the shade is opened.
			notify.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
	    	nm.notify(mId, notify);
		}
		BookMarkDB bookmarkDB = new BookMarkDB(context);
		ArrayList<GeneralEntry> remindEntries = bookmarkDB.getAllCategoryBookMark();
		for(GeneralEntry entry:remindEntries){
			int score = entry.getScore();
			// Example: score 5 becomes 2; nothing here clamps it, so 1 becomes -2.
			score -= 3;
			entry.setScore(score);
			bookmarkDB.addCategoryBookmark(entry);
		}
	}
	/**
	 * Uses the channel id "my_package_channel_1", the same one AlarmReceiver uses. An existing
	 * channel is reused as it is, so the vibration pattern and importance only apply when the
	 * channel is first created.
	 */
	private NotificationCompat.Builder setNotificationCompatBuilder(Context context,String title,String message,PendingIntent resultPendingIntent){
		NotificationCompat.Builder notificationBuilder = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			String NOTIFICATION_CHANNEL_ID = "my_package_channel_1";
			// The manager is cached in the field and fetched only when the field is still null.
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
