package com.jalnotia.arabicbeginner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.arabicbeginner.common.Def;
import com.jalnotia.arabicbeginner.common.DefMessage;
import com.jalnotia.arabicbeginner.database.BookMarkDB;
import com.jalnotia.arabicbeginner.database.EnglishKidsDB;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;
import com.jalnotia.arabicbeginner.fragment.FavoriteFragment;
import com.jalnotia.arabicbeginner.object.Recorder;

import eaglecs.lib.common.UtilStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Favourites and practice (own list, all words, one topic). */
@RunWith(RobolectricTestRunner.class)
public class FavoritesAndPracticeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PracticePhraseActivity practice;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.copyDatabase(app);
        AppTestSupport.installAudio(app);
    }

    private static GeneralEntry phrase(Fragment f) {
        return (GeneralEntry) f.getArguments().getSerializable("EXTRA_PHRASE_ENTRY");
    }

    private Fragment page() {
        return practice.getFragmentManager().findFragmentByTag("fragment");
    }

    private Fragment tap(int id) {
        practice.findViewById(id).performClick();
        shadowOf(practice.getMainLooper()).idle();
        return page();
    }

    private void openPractice(Intent intent) throws Exception {
        practice = Robolectric.buildActivity(PracticePhraseActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && page() == null; i++) AppTestSupport.settle(50);
        assertNotNull(page());
    }

    private Set<Integer> remindIds() {
        Set<Integer> ids = new HashSet<>();
        for (GeneralEntry e : new BookMarkDB(app).getAllRemindEntry()) ids.add(e.getId());
        return ids;
    }

    private Fragment openFavourites(HomeActivity home) throws Exception {
        Fragment before = home.getFragmentManager().findFragmentByTag("fragment");
        home.findViewById(R.id.menu_fav).performClick();
        for (int i = 0; i < 100; i++) { // menu closes, then the list is read off the main thread
            AppTestSupport.settle(50);
            Fragment f = home.getFragmentManager().findFragmentByTag("fragment");
            View v = f == null ? null : f.getView();
            if (f != before && v != null && (v.findViewById(R.id.ln_empty).getVisibility() == View.VISIBLE
                    || ((GridView) v.findViewById(R.id.gridview_category)).getAdapter() != null)) return f;
        }
        throw new AssertionError("favourites not shown");
    }

    @Test
    public void favouritesShowEmptyViewOrGridThatOpensPractice() throws Exception {
        MediaPlayer[] last = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> last[0] = player);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment fav = openFavourites(home);
        assertTrue(fav instanceof FavoriteFragment);
        assertEquals(app.getString(R.string.favorite), ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        assertEquals(View.VISIBLE, fav.getView().findViewById(R.id.ln_empty).getVisibility());

        ArrayList<GeneralEntry> animals = new EnglishKidsDB(app).getListPharse(3);
        for (int i : new int[] {1, 3}) {
            animals.get(i).setRemind(true);
            new BookMarkDB(app).addBookmarkEntry(animals.get(i));
        }
        fav = openFavourites(home);
        assertEquals(View.GONE, fav.getView().findViewById(R.id.ln_empty).getVisibility());
        GridView grid = fav.getView().findViewById(R.id.gridview_category);
        assertEquals(2, grid.getCount());
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 2; i++) shown.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvkorean)).getText().toString());
        assertEquals(new HashSet<>(Arrays.asList(animals.get(1).getLanguageLearning(), animals.get(3).getLanguageLearning())), shown);

        while (shadowOf(app).getNextStartedActivity() != null) ;
        grid.performItemClick(null, 1, grid.getItemIdAtPosition(1));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(last[0]).getState()); // the word's sound found
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PracticePhraseActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("EXTRA_POSITION_PHRASE_ENTRY", -1));
        ArrayList<?> list = (ArrayList<?>) open.getSerializableExtra("EXTRA_PHRASE_LIST_DATA");
        assertEquals(grid.getItemIdAtPosition(1), ((GeneralEntry) list.get(1)).getId());
        assertEquals(2, list.size());
    }

    @Test
    public void practicePagesWrapTogglesFavouriteAndSavesSpokenStars() throws Exception {
        ArrayList<GeneralEntry> animals = new EnglishKidsDB(app).getListPharse(3);
        openPractice(new Intent(app, PracticePhraseActivity.class)
                .putExtra("EXTRA_PHRASE_LIST_DATA", animals).putExtra("EXTRA_POSITION_PHRASE_ENTRY", 3));
        assertEquals(animals.get(3).getLanguageLearning(), ((TextView) page().getView().findViewById(R.id.tvenglish)).getText().toString());
        assertEquals(301, phrase(tap(R.id.img_hand_right)).getId());
        assertEquals(304, phrase(tap(R.id.img_hand_left)).getId());
        Fragment f = tap(R.id.img_hand_left);
        assertEquals(303, phrase(f).getId());

        ImageView favIcon = f.getView().findViewById(R.id.img_fav);
        favIcon.performClick();
        assertEquals(app.getString(R.string.add_remind_sucessful), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorate_on, shadowOf(favIcon.getDrawable()).getCreatedFromResId());
        assertEquals(new HashSet<>(Arrays.asList(303)), remindIds());
        favIcon.performClick();
        assertEquals(app.getString(R.string.delete_remind), ShadowToast.getTextOfLatestToast());
        assertTrue(remindIds().isEmpty());

        practice.findViewById(R.id.fr_speaker).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(practice).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        practice.findViewById(R.id.fr_speaker).performClick();
        SpeechRecognizer recognizer = QuizTest.recognizer();
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        Bundle results = new Bundle();
        String w = animals.get(2).getLanguageLearning();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(w.substring(1))));
        shadowOf(recognizer).triggerOnResults(results); // one letter missing: 3 stars
        assertEquals("3 star", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_on, shadowOf(((ImageView) f.getView().findViewById(R.id.img_star3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_star_off, shadowOf(((ImageView) f.getView().findViewById(R.id.img_star4)).getDrawable()).getCreatedFromResId());
        GeneralEntry saved = new BookMarkDB(app).getAllBookMarkEntry().get(0);
        assertEquals(303, saved.getId());
        assertEquals(3, saved.getStar());
    }

    @Test
    public void searchPagesThroughEveryWordDecoded() throws Exception {
        Map<Integer, GeneralEntry> byId = new HashMap<>();
        for (int t = 1; t <= 4; t++) for (GeneralEntry e : new EnglishKidsDB(app).getListPharse(t)) byId.put(e.getId(), e);
        openPractice(new Intent(app, PracticePhraseActivity.class).putExtra(DefMessage.EXTRA_PHRASE_OF_SEARCH, true));
        assertEquals(View.GONE, practice.findViewById(R.id.prb_loading).getVisibility());
        Set<Integer> seen = new HashSet<>();
        Fragment f = page();
        for (int i = 0; i < byId.size(); i++, f = tap(R.id.img_hand_right)) {
            GeneralEntry e = phrase(f), want = byId.get(e.getId());
            seen.add(e.getId());
            assertEquals(want.getLanguageLearning(), ((TextView) f.getView().findViewById(R.id.tvenglish)).getText().toString());
            assertEquals(want.getImage(), e.getImage());
            assertEquals(want.getMp3(), e.getMp3());
            assertNotNull(e.getMp3(), UtilStorage.getCacheFile(app, Def.getAudioFolder(app), e.getMp3()));
            assertTrue(e.getImage(), new File("stubs/content-server/files/languagesbeginner/image/" + e.getImage()).isFile());
        }
        assertEquals(byId.keySet(), seen);
        assertEquals(101, phrase(f).getId()); // wrapped round to the first word
    }

    @Test
    public void categoryPracticeStaysInItsTopicWithSavedFavourites() throws Exception {
        GeneralEntry dog = new EnglishKidsDB(app).getListPharse(3).get(1);
        dog.setRemind(true);
        new BookMarkDB(app).addBookmarkEntry(dog);
        openPractice(new Intent(app, PracticePhraseActivity.class).putExtra("CATEGORY_ID", 3));
        Set<Integer> seen = new HashSet<>();
        Fragment f = page();
        for (int i = 0; i < 60 && seen.size() < 4; i++, f = tap(i % 2 == 0 ? R.id.img_hand_right : R.id.img_hand_left)) {
            GeneralEntry e = phrase(f);
            seen.add(e.getId());
            int icon = shadowOf(((ImageView) f.getView().findViewById(R.id.img_fav)).getDrawable()).getCreatedFromResId();
            assertEquals(e.getId() == 302 ? R.drawable.ic_favorate_on : R.drawable.ic_favorate_off, icon);
        }
        assertEquals(new HashSet<>(Arrays.asList(301, 302, 303, 304)), seen);
    }

    @Test
    public void arrowsWaitForTheTopicsPhrases() throws Exception {
        List<Runnable> heldReplies = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(heldReplies::add);
        practice = Robolectric.buildActivity(PracticePhraseActivity.class,
                new Intent(app, PracticePhraseActivity.class).putExtra("CATEGORY_ID", 3)).setup().get();
        assertNull(tap(R.id.img_hand_right));
        assertNull(tap(R.id.img_hand_left));
        heldReplies.forEach(Runnable::run);
        AppTestSupport.settle(100);
        assertNotNull(tap(R.id.img_hand_right));
    }

    @Test
    public void recorderRecordsAgainAfterStop() {
        Recorder recorder = new Recorder(app, "Hello, friend!");
        recorder.start();
        recorder.stop();
        assertTrue(recorder.isRecorded());
        recorder.start();
        assertTrue(recorder.isRecording());
        recorder.release();
    }
}
