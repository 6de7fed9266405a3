/*
 * Robolectric tests of TestActivity, which shows one page at a time as the fragment tagged
 * "fragment" for a topic passed in "EXTRA_CATEFORY_ENTRY", or for a word list passed in
 * "EXTRA_PHRASE_LIST_DATA". The helpers load a topic from EnglishKidsDB merged with its BookMarkDB
 * progress, save a passed bookmark so the quiz starts without learn pages, and read the score
 * text, the progress bar and the stars. next() calls nextQuestion and idles the main looper, while
 * awaitNext waits in real time for the app's own Timer to move on. The speaking tests feed
 * ShadowSpeechRecognizer callbacks, or, once the speaker-error flag is set, results for the system
 * recognizer screen.
 */
package com.jalnotia.arabicbeginner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.jalnotia.arabicbeginner.database.BookMarkDB;
import com.jalnotia.arabicbeginner.database.EnglishKidsDB;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;
import com.jalnotia.arabicbeginner.fragment.test.TestLearnWordFragment;
import com.jalnotia.arabicbeginner.fragment.test.TestSpeakingFragment;
import com.jalnotia.arabicbeginner.fragment.test.TestWordNativeFragment;

import eaglecs.lib.controler.ReferenceControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Learn and quiz with its scoring, graded speaking in TestActivity. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * The two arrays run in parallel: index i names the text and the container of answer slot i.
     */
    private static final int[] TV = {R.id.tv_answer1, R.id.tv_answer2, R.id.tv_answer3, R.id.tv_answer4};
    private static final int[] LN = {R.id.ln_answer1, R.id.ln_answer2, R.id.ln_answer3, R.id.ln_answer4};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open; each test works on a single activity.
     */
    private TestActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.copyDatabase(app);
        AppTestSupport.installAudio(app);
    }

    /** The topic as TopicFragment hands it over: from the content DB with its saved progress. */
    private GeneralEntry topic(int id) {
        ArrayList<GeneralEntry> topics = new EnglishKidsDB(app).getListCategory();
        // Progress from BookMarkDB is merged in so TestActivity sees the topic's saved passed
        // state, position and score, as it would when coming from the topic list.
        new BookMarkDB(app).setCategoryBookMark(topics);
        for (GeneralEntry t : topics) if (t.getId() == id) return t;
        throw new AssertionError("no topic " + id);
    }

    private void savePassed(int id) {
        GeneralEntry e = new GeneralEntry();
        e.setId(id);
        e.setPassed(true);
        // Position 3 is the index of the last of the four learn pages (the learn test saves 0 to 3
        // in turn), so with passed set the topic opens at the quiz.
        e.setPositionPassed(3);
        new BookMarkDB(app).addCategoryBookmark(e);
    }

    private GeneralEntry savedTopic(int id) {
        // Gives null when the topic has no bookmark row yet.
        for (GeneralEntry t : new BookMarkDB(app).getAllCategoryBookMark()) if (t.getId() == id) return t;
        return null;
    }

    private Fragment page() {
        return activity.getFragmentManager().findFragmentByTag("fragment");
    }

    private void open(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        // The first page appears asynchronously; the loop waits up to 100 × 50 ms, which is 5 s.
        for (int i = 0; i < 100 && page() == null; i++) AppTestSupport.settle(50);
        assertNotNull(page());
    }

    private void openTopic(int id) throws Exception {
        open(new Intent(app, TestActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", topic(id)));
    }

    private String score() {
        return ((TextView) activity.findViewById(R.id.tv_score)).getText().toString();
    }

    private int progress() {
        return ((NumberProgressBar) activity.findViewById(R.id.numberbar)).getProgress();
    }

    private static GeneralEntry phrase(Fragment f) {
        return (GeneralEntry) f.getArguments().getSerializable("EXTRA_PHRASE_ENTRY");
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private void next() {
        activity.nextQuestion();
        // nextQuestion's page change is queued on the main looper; idling runs it so page()
        // returns the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves on (as the app does after an answer) until a speaking page shows. */
    private TestSpeakingFragment speakingPage() {
        for (int i = 0; i < 200 && !(page() instanceof TestSpeakingFragment); i++) next();
        return (TestSpeakingFragment) page();
    }

    /** Lets time pass until the page shown is no longer f (Timer delays run in real time). */
    private void awaitNext(Fragment f) throws Exception {
        // Pages are compared by identity, so a new instance of the same fragment type also counts
        // as moving on.
        for (int i = 0; i < 100 && page() == f; i++) AppTestSupport.settle(50);
    }

    static SpeechRecognizer recognizer() throws Exception {
        // The recognizer is created after a delay, so the loop polls for up to 5 s.
        for (int i = 0; i < 100 && ShadowSpeechRecognizer.getLatestSpeechRecognizer() == null; i++) AppTestSupport.settle(50);
        return ShadowSpeechRecognizer.getLatestSpeechRecognizer();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private int starOn(Fragment f, int id) {
        // getCreatedFromResId shows which star drawable, on or off, the image currently holds.
        return shadowOf(((ImageView) f.getView().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int savedStar(int wordId) {
        // Gives -1 when the word has no bookmark, which no star count can equal.
        for (GeneralEntry e : new BookMarkDB(app).getAllBookMarkEntry()) if (e.getId() == wordId) return e.getStar();
        return -1;
    }

    @Test
    public void learnPagesOneWordEachThenTopicPassed() throws Exception {
        // Topic 2's words, in the order the learn pages show them.
        ArrayList<GeneralEntry> words = new EnglishKidsDB(app).getListPharse(2);
        openTopic(2);
        for (int i = 0; i < 4; i++) {
            Fragment f = page();
            assertTrue(f instanceof TestLearnWordFragment);
            assertEquals(words.get(i).getLanguageLearning(), text(f, R.id.tvenglish));
            // Each next tap adds 4, so the score reads 4, 8, 12 and 16, and the page index is
            // saved as positionPassed once the page moves on.
            f.getView().findViewById(R.id.cb_next).performClick();
            assertEquals("+4 " + app.getString(R.string.score), ShadowToast.getTextOfLatestToast());
            assertEquals(String.valueOf(4 * (i + 1)), score());
            awaitNext(f);
            assertEquals(i, savedTopic(2).getPositionPassed());
        }
        GeneralEntry saved = savedTopic(2);
        assertTrue(saved.isPassed());
        assertEquals(16, saved.getScore());
        // 16 * 100 / 30 = 53, the same rule the rules test checks.
        assertEquals(53, progress()); // 16 of goal 30
        assertFalse(page() instanceof TestLearnWordFragment);

        // first quiz page with answers: a wrong pick -3, the right one +7, then the next page
        while (page() instanceof TestSpeakingFragment) {
            page().getView().findViewById(R.id.tv_skip).performClick();
            AppTestSupport.settle(300);
        }
        Fragment quiz = page();
        // A TestWordNativeFragment expects the native text; every other answer page expects the
        // learning-language text.
        String right = quiz instanceof TestWordNativeFragment ? phrase(quiz).getLanguageNative() : phrase(quiz).getLanguageLearning();
        int r = Arrays.asList(text(quiz, TV[0]), text(quiz, TV[1]), text(quiz, TV[2]), text(quiz, TV[3])).indexOf(right);
        // (r + 1) % 4 is always a wrong slot: 16 - 3 = 13, then the right one gives 13 + 7 = 20,
        // and 20 * 100 / 30 = 66.
        answer(quiz, (r + 1) % 4);
        assertEquals("13", score());
        answer(quiz, r);
        assertEquals("20", score());
        assertEquals(66, progress());
        awaitNext(quiz);
        assertNotSame(quiz, page());
        assertEquals(20, savedTopic(2).getScore());
    }

    private static void answer(Fragment f, int i) {
        // Pages that have a container take the click on it; the others take it on the text view.
        View ln = f.getView().findViewById(LN[i]);
        (ln != null ? ln : f.getView().findViewById(TV[i])).performClick();
    }

    @Test
    public void quizPagesOfEveryTypeWithFourDistinctAnswersAndScores() throws Exception {
        // The topic is saved as passed, so paging starts straight at the quiz types.
        savePassed(2);
        openTopic(2);
        Set<String> seen = new HashSet<>();
        int before = 0;
        // Stops once all seven page types have been seen or after 300 pages; next() runs after
        // each round, including after continue.
        for (int n = 0; n < 300 && seen.size() < 7; n++, next()) {
            Fragment f = page();
            GeneralEntry e = phrase(f);
            if (f instanceof TestSpeakingFragment) {
                assertEquals(e.getLanguageLearning(), text(f, R.id.tvenglish));
                assertEquals(View.VISIBLE, activity.findViewById(R.id.fr_speaker).getVisibility());
                seen.add(f.getClass().getSimpleName());
                // A speaking page only counts as seen here; its grading is covered by the tests
                // below.
                continue;
            }
            String right = f instanceof TestWordNativeFragment ? e.getLanguageNative() : e.getLanguageLearning();
            Set<String> answers = new HashSet<>();
            for (int id : TV) answers.add(text(f, id));
            // Four distinct texts with the right one among them means no answer is repeated on a
            // page.
            assertEquals(4, answers.size());
            assertTrue(answers.contains(right));
            // Each type is scored only the first time it shows, so before tracks a known series.
            if (!seen.add(f.getClass().getSimpleName())) continue;
            int r = Arrays.asList(text(f, TV[0]), text(f, TV[1]), text(f, TV[2]), text(f, TV[3])).indexOf(right);
            answer(f, (r + 3) % 4);
            assertEquals(String.valueOf(Math.max(0, before - 3)), score()); // never shown below 0
            answer(f, r);
            // For example, from 0 a wrong tap stays at 0 and the right one gives 7; from 7 the
            // next type gives 4, then 11.
            before = Math.max(0, before - 3) + 7;
            assertEquals(String.valueOf(before), score());
            answer(f, r); // a second right tap counts nothing
            assertEquals(String.valueOf(before), score());
        }
        assertEquals(new HashSet<>(Arrays.asList("TestListeningWordFragment", "TestImageWordFragment",
                "TestWordImageFragment", "TestListeningImageFragment", "TestNativeWordFragment",
                "TestWordNativeFragment", "TestSpeakingFragment")), seen);
        AppTestSupport.settle(500); // the score is saved off the main thread
        assertEquals(before, savedTopic(2).getScore());
        // For example, before = 35 gives 116, which is capped to 100.
        assertEquals(Math.min(100, before * 100 / 30), progress());
    }

    @Test
    public void speakingAsksMicThenRecognizerGradesStars() throws Exception {
        savePassed(3);
        openTopic(3);
        TestSpeakingFragment f = speakingPage();
        GeneralEntry word = phrase(f);
        tap(R.id.fr_speaker);
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, ask.requestedPermissions[0]);
        AppTestSupport.settle(600);
        // Without the microphone permission, the tap only asks for RECORD_AUDIO and no recognizer
        // is created, even after 600 ms.
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(R.id.fr_speaker);
        assertEquals(app.getString(R.string.start_speaking) + ": " + word.getLanguageLearning(), ShadowToast.getTextOfLatestToast());
        SpeechRecognizer recognizer = recognizer();
        // The recognizer is asked for "ar", the learning language the app defaults to, as seen in
        // the language test.
        assertEquals("ar", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        // Level callbacks make the speaker view pulse and show that audio arrived, which keeps the
        // fallback off.
        for (int i = 0; i < 5; i++) shadowOf(recognizer).triggerOnRmsChanged(8f);
        assertTrue(activity.findViewById(R.id.fr_speaker).getScaleX() > 1); // level meter
        Bundle results = new Bundle();
        // The first candidate "zz" misses, but the exact second one scores, so the best candidate
        // decides: 5 stars, which is 5 × 3 = 15 points.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("zz", word.getLanguageLearning())));
        shadowOf(recognizer).triggerOnResults(results);
        assertEquals(5, savedStar(word.getId()));
        assertEquals(R.drawable.ic_star_on, starOn(f, R.id.img_star5));
        assertEquals("15", score());
        // Six seconds covers the delay before the next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotSame(f, page());
        assertFalse(ReferenceControl.isSpeakerError(app)); // a level came: no fallback
    }

    @Test
    public void silentRecognizerSwitchesToSystemRecognizer() throws Exception {
        savePassed(3);
        openTopic(3);
        TestSpeakingFragment f = speakingPage();
        GeneralEntry word = phrase(f);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(R.id.fr_speaker);
        SpeechRecognizer recognizer = recognizer();
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // no level within 5 s
        assertEquals("ERROR. TRY AGAIN", ShadowToast.getTextOfLatestToast());
        // A recognizer that reports no level is destroyed and the error flag is saved, so later
        // taps use the system screen.
        assertTrue(shadowOf(recognizer).isDestroyed());
        assertTrue(ReferenceControl.isSpeakerError(app));

        tap(R.id.fr_speaker);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // The fallback starts ACTION_RECOGNIZE_SPEECH for a result instead of creating a new
        // recognizer.
        assertSame(recognizer, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        String w = word.getLanguageLearning(); // 3 or 4 letters: one changed letter gives 3 stars
        // One changed letter gives a similarity of 0.75 for four letters or 0.67 for three; both
        // fall in the 3-star band shown below, so the score is 3 × 3 = 9.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, said("xxxxxx", w.substring(0, w.length() - 1) + "x"));
        assertEquals(3, savedStar(word.getId()));
        assertEquals("9", score());
        // With 3 stars, the fourth star shows off.
        assertEquals(R.drawable.ic_star_off, starOn(f, R.id.img_star4));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotSame(f, page());
    }

    private static Intent said(String... candidates) {
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(candidates)));
    }

    @Test
    public void starsFollowSimilarityThresholds() throws Exception {
        // own list (topic id -1): 25-letter phrases, so k changed letters give similarity 1 - k/25
        String base = "abcdefghijklmnopqrstuvwxy";
        ArrayList<GeneralEntry> list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            GeneralEntry e = new GeneralEntry();
            e.setId(900 + i);
            // Rotating the alphabet gives four distinct 25-letter phrases that contain no '#'.
            e.setLanguageLearning(base.substring(i) + base.substring(0, i));
            list.add(e);
        }
        GeneralEntry own = new GeneralEntry();
        // Passed with no id set, so the list's words go straight into quiz pages.
        own.setPassed(true);
        open(new Intent(app, TestActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", own).putExtra("EXTRA_PHRASE_LIST_DATA", list));
        TestSpeakingFragment f = speakingPage();
        String w = phrase(f).getLanguageLearning();
        // Setting the flag beforehand sends the first tap straight to the system recognizer
        // screen.
        ReferenceControl.setSpeakerError(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(R.id.fr_speaker);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Pairs of edits and expected stars, with similarity 1 - k/25: 0 to 1 edits give 5 stars,
        // 2 to 4 give 4, 5 to 9 give 3, 10 to 14 give 2, and 15 or more give 1.
        int[][] editsToStars = {{0, 5}, {1, 5}, {2, 4}, {4, 4}, {5, 3}, {9, 3}, {10, 2}, {14, 2}, {15, 1}, {25, 1}};
        int total = 0;
        for (int[] c : editsToStars) {
            // Replacing the first c[0] letters with '#' makes exactly c[0] edits; for example 10
            // gives 0.6, which is 2 stars.
            String s = "#".repeat(c[0]) + w.substring(c[0]);
            shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, said(s));
            assertEquals("edits " + c[0], c[1], savedStar(phrase(f).getId()));
            // Each result is graded again on the same page and adds 3 points per star to the
            // running score.
            total += 3 * c[1];
            assertEquals(String.valueOf(total), score());
        }
        // the best of the candidates counts; a cancelled screen grades nothing
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, said("#".repeat(20), w.toUpperCase()));
        assertEquals(5, savedStar(phrase(f).getId()));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, said(w));
        // The uppercase candidate added 15 (5 stars), and the cancelled result added nothing.
        assertEquals(String.valueOf(total + 15), score());
    }

    @Test
    public void topicWithNoWordsShowsNoQuestion() throws Exception {
        GeneralEntry empty = new GeneralEntry();
        empty.setId(99);
        // Topic 99 has no words in the content database.
        activity = Robolectric.buildActivity(TestActivity.class,
                new Intent(app, TestActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", empty)).setup().get();
        // data is filled asynchronously; the loop polls for up to 5 s and then finds the list
        // empty, with no page shown.
        for (int i = 0; i < 100 && activity.data == null; i++) AppTestSupport.settle(50);
        assertEquals(0, activity.data.size());
        assertNull(activity.getFragmentManager().findFragmentByTag("fragment"));
    }
}
