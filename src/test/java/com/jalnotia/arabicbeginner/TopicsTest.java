/*
 * Checks the home topic grid against the copied database: which topics are listed for each
 * learning language, the title colour that shows whether a topic is locked, what a tap opens, and
 * that saved scores unlock the next topic. saveScore writes a score straight into BookMarkDB, so
 * the unlocking rule can be set up without playing a test. openHome builds HomeActivity and polls
 * until the grid has an adapter. home and grid are set only by openHome, so cell, titleColour and
 * tap must run after it. The last test calls Util.decryption directly.
 */
package com.jalnotia.arabicbeginner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnotia.arabicbeginner.common.Util;
import com.jalnotia.arabicbeginner.controller.ReferenceControl;
import com.jalnotia.arabicbeginner.database.BookMarkDB;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The topic list, opening a topic, the unlocking rule, progress kept per learning language, decoding. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> home;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        // The database is copied before any test writes scores, since both saveScore and openHome
        // need it.
        AppTestSupport.copyDatabase(app);
    }

    private void openHome() throws Exception {
        AppTestSupport.installAudio(app);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        grid = home.get().findViewById(R.id.gridview_category);
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) AppTestSupport.settle(50);
    }

    private TextView cell(int position, int id) {
        // Builds a fresh cell from the adapter rather than reading the grid's children, so any
        // position can be read whether or not it is laid out.
        return grid.getAdapter().getView(position, null, grid).findViewById(id);
    }

    private int titleColour(int position) {
        return cell(position, R.id.tv_language_learning).getCurrentTextColor();
    }

    private void saveScore(int topicId, int score) {
        GeneralEntry entry = new GeneralEntry();
        entry.setId(topicId);
        entry.setScore(score);
        new BookMarkDB(app).addCategoryBookmark(entry);
    }

    private Intent tap(int position) {
        // Returns the activity started by the tap, or null when the tap only showed a toast.
        grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void arabicTopicGridUnlocksInOrder() throws Exception {
        openHome();
        assertEquals(3, grid.getCount());
        assertEquals(2, grid.getItemIdAtPosition(0)); // topic 1 left out for Arabic
        // Positions map to topic ids 2, 3 and 4, so position 2 is topic 4.
        assertEquals(4, grid.getItemIdAtPosition(2));
        assertEquals("الألوان", cell(0, R.id.tv_language_learning).getText().toString());
        assertEquals("Colours", cell(0, R.id.tv_language_native).getText().toString());
        assertEquals("الحيوانات", cell(1, R.id.tv_language_learning).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity()); // audio present: no download screen
        // Open topics use the main colour and locked ones grey; with no score saved, only the
        // first topic is open.
        int open = app.getColor(R.color.main_jalnotia);
        int grey = app.getColor(R.color.text_grey_400_color);
        assertEquals(open, titleColour(0));
        assertEquals(grey, titleColour(1));
        assertEquals(grey, titleColour(2));

        // goal reached on another screen: the grid refreshes on resume
        saveScore(2, 30);
        // Pausing and resuming refreshes the grid; a score of 30 on topic 2 opens topic 3 but not
        // topic 4.
        home.pause().resume();
        assertEquals(open, titleColour(1));
        assertEquals(grey, titleColour(2));
    }

    @Test
    public void tapLockedBelowGoalAndReachedTopics() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        saveScore(2, 30);
        openHome();

        assertNull(tap(2)); // topic 4: topic 3 below its goal
        assertEquals(app.getString(R.string.not_complete_topic), ShadowToast.getTextOfLatestToast());

        // Topic 3 is open but has no score at its goal, so a tap sends the learner to TestActivity
        // for topic 3 rather than to its words.
        Intent below = tap(1);
        assertEquals(TestActivity.class.getName(), below.getComponent().getClassName());
        assertEquals(3, ((GeneralEntry) below.getSerializableExtra("EXTRA_CATEFORY_ENTRY")).getId());

        // Topic 2 reached its goal with 30, so a tap opens its word list and plays the topic sound
        // on the newest MediaPlayer.
        Intent reached = tap(0);
        assertEquals(TopicDetailActivity.class.getName(), reached.getComponent().getClassName());
        assertEquals(2, ((GeneralEntry) reached.getSerializableExtra("EXTRA_CATEFORY_ENTRY")).getId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState()); // topic sound found
    }

    @Test
    public void progressIsKeptPerLearningLanguage() throws Exception {
        saveScore(2, 30);
        // After switching the learning language to English, the Arabic score is no longer
        // returned, because category bookmarks are read per learning language.
        ReferenceControl.setLanguageCodeLearning(app, "en");
        assertTrue(new BookMarkDB(app).getAllCategoryBookMark().isEmpty());

        openHome();
        assertEquals(4, grid.getCount()); // topic 1 kept for English
        assertEquals("Letters", cell(0, R.id.tv_language_learning).getText().toString());
        assertEquals(View.GONE, cell(0, R.id.tv_language_native).getVisibility()); // native is English too
        // the Arabic score of topic 2 does not unlock topic 3 here
        assertEquals(app.getColor(R.color.text_grey_400_color), titleColour(2));
    }

    @Test
    public void decryptionShiftsByRowId() {
        // shift = id % 10 + 49; a shifted '@' reads as a space
        assertEquals("A B", Util.decryption("utv", 3));
        // With id 3 the shift is 52: 'u' (117) becomes 'A' (65), 't' (116) becomes '@', read as a
        // space, and 'v' (118) becomes 'B'. Id 13 gives 13 % 10 = 3, the same shift, so the result
        // is the same.
        assertEquals("A B", Util.decryption("utv", 13));
        // Id 0 shifts by 49: 'r' (114) minus 49 is 65, which is 'A'.
        assertEquals("A", Util.decryption("r", 0));
        // Empty and null input both give an empty string rather than an exception.
        assertEquals("", Util.decryption("", 5));
        assertEquals("", Util.decryption(null, 5));
    }
}
