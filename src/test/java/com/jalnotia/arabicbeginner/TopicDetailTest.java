/*
 * Opens TopicDetailActivity on the first topic from the copied database, or on an empty topic, and
 * exercises its word grid and buttons. The grid is filled off the main thread, so the tests poll
 * with AppTestSupport.settle, up to 100 rounds of 50, until the adapter or a toast appears. The
 * main test plays a word through the activity's mp field, marks every word for reminding through
 * the confirm dialog and reads BookMarkDB back, then checks the test and back buttons. A second
 * test holds every AsyncTask so the star is confirmed before any words load; a third uses a topic
 * id with no words.
 */
package com.jalnotia.arabicbeginner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnotia.arabicbeginner.database.BookMarkDB;
import com.jalnotia.arabicbeginner.database.EnglishKidsDB;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The words of a topic, playing one, all to favourites, test and back buttons. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void wordGridPlaysMarksAllAndLeads() throws Exception {
        // Every media source reports a 300 ms length and no preparation delay, so playback can
        // reach STARTED without real audio decoding.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        AppTestSupport.copyDatabase(app);
        AppTestSupport.installAudio(app);
        // The first category is the colours topic, id 2, whose four words have ids 201 to 204, as
        // checked below.
        GeneralEntry colours = new EnglishKidsDB(app).getListCategory().get(0);
        Intent intent = new Intent(app, TopicDetailActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", colours);
        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.gridview_category);
        // If the adapter never arrives, the loop ends after 100 rounds and the test fails on the
        // count below instead of hanging.
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) AppTestSupport.settle(50);

        assertEquals("الألوان", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(4, grid.getCount());
        TextView first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvkorean);
        assertEquals("أحمر", first.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity()); // audio present: no download screen

        grid.performItemClick(null, 1, grid.getItemIdAtPosition(1));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mp).getState()); // green.mp3 found

        activity.findViewById(R.id.img_favorite).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.tv_ok).performClick();
        // Marking all words completes off the main thread, so the toast is polled for as the sign
        // that it finished.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) AppTestSupport.settle(50);
        assertEquals(app.getString(R.string.add_remind_sucessful), ShadowToast.getTextOfLatestToast());
        List<Integer> reminded = new ArrayList<>();
        for (GeneralEntry word : new BookMarkDB(app).getAllRemindEntry()) reminded.add(word.getId());
        // The database order is not relied on: ids are sorted before comparing.
        reminded.sort(null);
        assertEquals(List.of(201, 202, 203, 204), reminded);

        activity.findViewById(R.id.img_test).performClick();
        Intent test = shadowOf(app).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
        // The test screen receives the same topic, id 2, as its extra.
        assertEquals(2, ((GeneralEntry) test.getSerializableExtra("EXTRA_CATEFORY_ENTRY")).getId());

        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void starConfirmedBeforeWordsArriveDoesNotCrash() throws Exception {
        AppTestSupport.copyDatabase(app);
        List<Runnable> heldReplies = new ArrayList<>();
        // Every AsyncTask is parked in heldReplies and never run, so the word list stays unloaded
        // while the star is confirmed.
        ShadowPausedAsyncTask.overrideExecutor(heldReplies::add);
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on other threads are collected instead of ending the run; the finally block
        // restores the previous handler so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            GeneralEntry colours = new EnglishKidsDB(app).getListCategory().get(0);
            Intent intent = new Intent(app, TopicDetailActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", colours);
            TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
            activity.findViewById(R.id.img_favorite).performClick();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ok).performClick();
            AppTestSupport.settle(300);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // No crash and no reminder rows: confirming while no words are loaded must add nothing.
        assertEquals(List.of(), crashes);
        assertEquals(0, new BookMarkDB(app).getAllRemindEntry().size());
    }

    @Test
    public void topicWithNoWordsShowsEmptyGridAndAsksForNoAudio() throws Exception {
        AppTestSupport.copyDatabase(app);
        GeneralEntry empty = new GeneralEntry();
        // Id 99 has no words in the copied database.
        empty.setId(99);
        Intent intent = new Intent(app, TopicDetailActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", empty);
        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.gridview_category);
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) AppTestSupport.settle(50);
        assertEquals(0, grid.getCount());
        // With no words there is no audio to fetch, so no download screen may be started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
