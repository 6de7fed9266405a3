/*
 * Drives the two reminder broadcast receivers and the alarm helpers inside Robolectric, then reads
 * back what they left in the shadow NotificationManager and AlarmManager. The receiver tests send
 * an intent through broadcast, which idles the main looper so the receiver has run before any
 * assertion. opened unpacks a notification's content intent; in the favourite case that intent
 * launches HomeActivity, and the test checks the grid it shows. alarmFor picks the single
 * scheduled alarm whose PendingIntent targets a given receiver class, so interval and first
 * trigger time can be checked per receiver.
 */
package com.jalnotia.arabicbeginner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnotia.arabicbeginner.common.Util;
import com.jalnotia.arabicbeginner.database.BookMarkDB;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;
import com.jalnotia.arabicbeginner.fragment.FavoriteFragment;
import com.jalnotia.arabicbeginner.receiver.AlarmLearnDailyReceiver;
import com.jalnotia.arabicbeginner.receiver.AlarmReceiver;

import eaglecs.lib.controler.ReferenceControl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The reminder receivers and their alarms. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * All notifications the shadow NotificationManager holds; an empty list means nothing was
     * posted.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Alarms registered with the shadow AlarmManager; the counts of two below depend on an alarm
     * set again for the same receiver replacing its old entry rather than adding one.
     */
    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // onReceive is queued on the main looper rather than run inside sendBroadcast, so without
        // idling here the checks would see no notification or alarm.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The last intent the notification's content intent starts.
    private static Intent opened(Notification n) {
        // A PendingIntent built from several intents saves them all; the last one is the screen
        // shown on top, and with a single intent it is that intent.
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    /**
     * Compares each alarm's saved intent component class name with the receiver; returns null when
     * none matches and fails the test when two match, so callers get the one alarm for that
     * receiver.
     */
    private static ScheduledAlarm alarmFor(List<ScheduledAlarm> alarms, Class<?> receiver) {
        ScheduledAlarm found = null;
        for (ScheduledAlarm a : alarms) {
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                assertEquals("one alarm per receiver", null, found);
                found = a;
            }
        }
        return found;
    }

    /**
     * Builds a bookmark word with an mp3 name derived from the id (301 gives "301.mp3"), a fixed
     * image and remind on, so by default it is a reminder candidate.
     */
    private static GeneralEntry word(int id, String learning, String nativeText) {
        GeneralEntry e = new GeneralEntry();
        e.setId(id);
        e.setLanguageLearning(learning);
        e.setLanguageNative(nativeText);
        e.setMp3(id + ".mp3");
        e.setImage("cat");
        e.setRemind(true);
        return e;
    }

    @Test
    public void favouriteReminderShowsAWordAndOpensFavouritesAtIt() throws Exception {
        // The empty case comes first: with no bookmarks the favourite alarm must post nothing.
        broadcast(new Intent(app, AlarmReceiver.class));
        assertTrue("no favourite, no notification", notifications().isEmpty());

        BookMarkDB db = new BookMarkDB(app);
        db.addBookmarkEntry(word(301, "قطة", "Cat"));
        db.addBookmarkEntry(word(302, "كلب", "Dog"));
        // Bird is stored with remind off, so only Cat or Dog may be picked; the regex below
        // accepts either because the test does not fix which one is chosen.
        GeneralEntry notRemind = word(303, "طائر", "Bird");
        notRemind.setRemind(false);
        db.addBookmarkEntry(notRemind);
        broadcast(new Intent(app, AlarmReceiver.class));
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        String title = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(title + "/" + text, (title + "/" + text).matches("قطة/Cat|كلب/Dog"));

        Intent intent = opened(n);
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // A missing extra reads as -1, which matches no cell, so the loop would then fail on the
        // cell whose text equals the notification title.
        int pos = intent.getIntExtra("EXTRA_PHRASE_ENTRY_POS", -1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        AppTestSupport.settle(1000);
        Fragment f = home.getFragmentManager().findFragmentByTag("fragment");
        assertTrue(f instanceof FavoriteFragment);
        GridView grid = f.getView().findViewById(R.id.gridview_category);
        // Only the two remind-on words appear in the favourites grid; Bird is absent.
        assertEquals(2, grid.getChildCount());
        int red = home.getResources().getColor(R.color.red_500_color);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView word = grid.getChildAt(i).findViewById(R.id.tvkorean);
            // Children cover visible rows only, so the adapter position is the first visible
            // position plus the child index; only that cell may show the notified word and be red.
            boolean reminded = grid.getFirstVisiblePosition() + i == pos;
            assertEquals(reminded, word.getText().toString().equals(title));
            assertEquals(reminded, word.getCurrentTextColor() == red);
        }
    }

    @Test
    public void dailyReminderNotifiesAndLowersEveryTopicScoreBy3() {
        // Topics 2 and 3 are stored with scores 20 and 30 (id * 10); one daily broadcast must
        // bring them to 17 and 27.
        BookMarkDB db = new BookMarkDB(app);
        for (int id = 2; id <= 3; id++) {
            GeneralEntry topic = new GeneralEntry();
            topic.setId(id);
            topic.setScore(id * 10);
            db.addCategoryBookmark(topic);
        }
        broadcast(new Intent(app, AlarmLearnDailyReceiver.class));
        Notification n = notifications().get(0);
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.alarm_learn_korean), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(HomeActivity.class.getName(), opened(n).getComponent().getClassName());
        // Unlike the favourite reminder, the daily notification carries no word position.
        assertFalse(opened(n).hasExtra("EXTRA_PHRASE_ENTRY_POS"));
        ArrayList<GeneralEntry> topics = db.getAllCategoryBookMark();
        assertEquals(2, topics.size());
        // Index 0 is taken as topic 2 and index 1 as topic 3.
        assertEquals(17, topics.get(0).getScore());
        assertEquals(27, topics.get(1).getScore());
    }

    @Test
    public void bootSetsBothAlarmsAgain() {
        // The boot intent names no component, so it reaches the receivers registered for
        // ACTION_BOOT_COMPLETED; afterwards there must be one alarm for each of the two reminder
        // receivers.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        assertTrue(alarmFor(alarms, AlarmReceiver.class) != null);
        assertTrue(alarmFor(alarms, AlarmLearnDailyReceiver.class) != null);
    }

    @Test
    public void alarmsRepeatAtTheirIntervalsAndReplaceTheOldOnes() {
        // before and after bracket the scheduling calls so the first trigger times can be checked
        // against a window rather than an exact clock value.
        long before = System.currentTimeMillis();
        Util.setAlarmLearnDaily(app, 1);
        // The favourite alarm is set with 3 and then 4 half-hour units, and the daily alarm twice;
        // the count of two and the favourite interval of 4 * 1,800,000 ms (two hours) show that
        // the second setting replaced the first.
        ReferenceControl.setIntervalHaftHourReminder(app, 3);
        Util.setAlarmLearnWordFav(app);
        ReferenceControl.setIntervalHaftHourReminder(app, 4);
        Util.setAlarmLearnWordFav(app);
        Util.setAlarmLearnDaily(app, 1);
        long after = System.currentTimeMillis();

        List<ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        ScheduledAlarm daily = alarmFor(alarms, AlarmLearnDailyReceiver.class);
        ScheduledAlarm fav = alarmFor(alarms, AlarmReceiver.class);
        for (ScheduledAlarm a : alarms) assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
        // 86,400,000 ms is 24 hours.
        assertEquals(86_400_000L, daily.getIntervalMs());
        assertEquals(4 * 1_800_000L, fav.getIntervalMs());
        // first fire one interval from now
        for (ScheduledAlarm a : alarms) {
            // The trigger time must fall between before and after plus the interval; for the
            // favourite alarm that is two hours after it was set.
            assertTrue(a.getTriggerAtMs() >= before + a.getIntervalMs());
            assertTrue(a.getTriggerAtMs() <= after + a.getIntervalMs());
        }
    }
}
