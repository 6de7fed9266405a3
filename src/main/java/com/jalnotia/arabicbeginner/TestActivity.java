/*
 * Runs a quiz session over a list of phrase entries, taken from the launching intent or, when the
 * category has a real id, fetched from the server. Each question is built by initCurrentFragment
 * and placed in R.id.main_fragment. While the category is not passed, it shows the next word to
 * learn; after that, it picks a random test type. nextQuestion advances by either moving the
 * category's passed position or drawing new random indexes into data. Speaking questions are
 * scored by the in-app recognizer or, once that is flagged as failing, by the system speech
 * recognizer. Both paths turn a similarity into 1–5 stars, add three points per star, save through
 * BookMarkDB and move on after one second.
 */
package com.jalnotia.arabicbeginner;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.arabicbeginner.common.Def;
import com.jalnotia.arabicbeginner.common.DefMessage;
import com.jalnotia.arabicbeginner.common.Util;
import com.jalnotia.arabicbeginner.controller.ServerDataController;
import com.jalnotia.arabicbeginner.database.BookMarkDB;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;
import com.jalnotia.arabicbeginner.fragment.test.BaseTestFragment;
import com.jalnotia.arabicbeginner.fragment.test.TestImageWordFragment;
import com.jalnotia.arabicbeginner.fragment.test.TestLearnWordFragment;
import com.jalnotia.arabicbeginner.fragment.test.TestListeningImageFragment;
import com.jalnotia.arabicbeginner.fragment.test.TestListeningWordFragment;
import com.jalnotia.arabicbeginner.fragment.test.TestNativeWordFragment;
import com.jalnotia.arabicbeginner.fragment.test.TestSpeakingFragment;
import com.jalnotia.arabicbeginner.fragment.test.TestWordImageFragment;
import com.jalnotia.arabicbeginner.fragment.test.TestWordNativeFragment;
import com.jalnotia.arabicbeginner.interfaceobject.OnClickPhrase;
import com.jalnotia.arabicbeginner.voice.BaseVoiceRecognizer;
import com.jalnotia.arabicbeginner.voice.NoPopupVoiceRecognizer;
import com.jalnotia.arabicbeginner.voice.Speaker;
import com.jalnotia.arabicbeginner.voice.VoiceRecognitionListener;
import com.daimajia.numberprogressbar.NumberProgressBar;

import eaglecs.lib.base.BaseActivity;
import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilStorage;
import eaglecs.lib.common.UtilToast;
import eaglecs.lib.common.WebserviceMess;
import eaglecs.lib.controler.ReferenceControl;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TestActivity extends BaseActivity implements OnClickPhrase {
    /**
     * Request code sent with the system recognizer intent and matched again in onActivityResult.
     */
    private final int SPEECH_RECOGNITION_CODE = 1111;
    /**
     * Fragment used for every non-speaking question type; changeFragment receives this one when
     * isSpeakingTest is false.
     */
    BaseTestFragment curentFragment;
    /**
     * Fragment used for the speaking question; onResultOfSpeech and onActivityResult call
     * updateStar on it, so it must be set before a speech result arrives.
     */
    TestSpeakingFragment curentSpeakingFragment;
    ArrayList<GeneralEntry> data = new ArrayList<>();
    GeneralEntry phraseCurrentEntry = new GeneralEntry();
    GeneralEntry categoryEntry = new GeneralEntry();
    /**
     * Position in data of the phrase being asked; the intent's position is only a seed, because
     * initSpeakPhrase replaces it with a random pick.
     */
    int indexCurrent = 0;
    /**
     * ran2, ran3 and ran4 index the three other entries handed to the choice fragments with the
     * current phrase; their initial values matter only before the first pick.
     */
    int ran2 = 1;
    int ran3 = 2;
    int ran4 = 3;
    /**
     * Set by initCurrentFragment to choose which of the two fragment fields is shown next.
     */
    boolean isSpeakingTest = false;
    Speaker speaker;
    TextView tvScore;
    NumberProgressBar numberBar;
    /**
     * Last level sent to the speaker animation; each new level is a step away from this one, and
     * it restarts at -2.5 when speech begins.
     */
    double levelsoundBefore = -2.5;
    NoPopupVoiceRecognizer voice;
    /**
     * Number of listen retries in the current attempt; onErrorOfSpeech retries until it exceeds 3.
     */
    int countSpeech = 0;
    /**
     * Becomes true once any sound level is reported; the five-second check in onStartOfSpeech
     * reads it.
     */
    boolean isSuccessVoice = false;

    /**
     * Reads the phrase list, start position and category from the intent, shows the category's
     * score and progress, and wires the close and speaker buttons before loading the first
     * question.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware volume keys then adjust the music stream, the stream MediaPlayer uses by
        // default in playSoundSd.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Util.changeSystemStatusBar(R.color.background_grey_500_color, this);
        setContentView(R.layout.activity_test);
        // The extras are read without null checks. categoryEntry is dereferenced a few lines
        // below, and data is guarded only in initSpeakPhrase, nextQuestion and downloadAudio.
        data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra(DefMessage.EXTRA_PHRASE_LIST_DATA);
        indexCurrent = getIntent().getIntExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, 0);
        categoryEntry = (GeneralEntry) getIntent().getSerializableExtra(Def.EXTRA_CATEFORY_ENTRY);
        numberBar = (NumberProgressBar) findViewById(R.id.numberbar);
        tvScore = (TextView) findViewById(R.id.tv_score);
        numberBar.setProgress(categoryEntry.getPercent());
        tvScore.setText(categoryEntry.getScore() + "");
        speaker = new Speaker(this, findViewById(R.id.fr_speaker));
        speaker.setColorDefault(0xfff44336);
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The tap passes four checks in order: record permission, network, the stored
        // speaker-error flag (which sends it to the system recognizer), and whether the recognizer
        // is already listening.
        findViewById(R.id.fr_speaker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(TestActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // The request returns without listening, so the user taps again once the
                    // permission is granted.
                    ActivityCompat.requestPermissions(TestActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
                    return;
                }
                if (!UtilFunction.isOnline(TestActivity.this)) {
                    UtilToast.showMessage(R.string.no_internet_connect, TestActivity.this);
                    return;
                }
                if (ReferenceControl.isSpeakerError(TestActivity.this)) {
                    startSpeakerGoogle();
                    return;
                }
                if (speaker.isVoicing()) {
                    // A tap while already voicing restarts listening and counts it as a retry.
                    if (voice != null) {
                        voice.listen(getNameSpeech());
                        countSpeech++;
                    }
                } else {
                    speaker.moveUp(500);
                    Toast t = Toast.makeText(TestActivity.this, getString(R.string.start_speaking) + ": " + phraseCurrentEntry.getLanguageLearning(), Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                    // The Timer fires on its own thread, so the start is posted through
                    // handlerStartVoice, which runs startVoice on the thread that built the
                    // activity, after the 500 ms rise of the speaker.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handlerStartVoice.sendEmptyMessage(0);
                            timer.cancel();
                        }
                    }, 500);
                }
            }
        });
        initAds(false, true, false, false);
        // An id of -1 means the intent list is used directly; any other id fetches the list, and
        // handler then shows the first question and checks audio.
        if (categoryEntry.getId() != -1) {
            getData();
        } else {
            UtilFunction.fadein(this, R.id.main_fragment, 1200);
            initSpeakPhrase();
        }
    }

    /**
     * Picks a random current index and three more, passing the indexes already chosen, then builds
     * the question and fades it in; an empty or null list shows nothing.
     */
    public void initSpeakPhrase() {
        if (data == null || data.size() == 0) {
            return;
        }
        // All four indexes are drawn from 0 to data.size() - 1, so they are valid for data.get.
        indexCurrent = Util.getRandomIndex(indexCurrent, 0, data.size() - 1);
        ran2 = Util.getRandomIndex(indexCurrent, 0, data.size() - 1);
        ran3 = Util.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
        ran4 = Util.getRandomIndex(indexCurrent, ran2, ran3, 0, data.size() - 1);
        phraseCurrentEntry = data.get(indexCurrent);
        initCurrentFragment();
        if (isSpeakingTest) {
            changeFragment(curentSpeakingFragment);
        } else {
            changeFragment(curentFragment);
        }
    }

    /**
     * Moves to the next question with a slide animation. While the category is not passed, it
     * saves positionPassed plus one, and the learn fragment then shows the entry after that
     * position.
     */
    public void nextQuestion() {
        if (data == null || data.size() == 0) {
            return;
        }

        // Step by which positionPassed grows per question; with positionPassed 4 it becomes 5, and
        // initCurrentFragment shows data.get(6).
        int space = 1;

        if (!categoryEntry.isPassed()) {
            categoryEntry.setPositionPassed(categoryEntry.getPositionPassed() + space);
            new BookMarkDB(this).addCategoryBookmark(categoryEntry);
        } else {
            // Once the category is passed, every question uses a fresh random phrase and three
            // other random entries.
            indexCurrent = Util.getRandomIndex(indexCurrent, 0, data.size() - 1);
            ran2 = Util.getRandomIndex(indexCurrent, 0, data.size() - 1);
            ran3 = Util.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
            ran4 = Util.getRandomIndex(indexCurrent, ran2, ran3, 0, data.size() - 1);
            phraseCurrentEntry = data.get(indexCurrent);
        }
        initCurrentFragment();
        if (isSpeakingTest) {
            changeFragment(curentSpeakingFragment, true);
        } else {
            changeFragment(curentFragment, true);
        }
    }

    /**
     * Chooses the question type and creates its fragment from phraseCurrentEntry and the ran
     * indexes; any value not matched by a listed case falls to the speaking test.
     */
    private void initCurrentFragment() {
        int indexFrag;
        int maxIndex = Def.MAX_TYPE;
        // Only the first entry is checked; if it has native-language text, the native-word types
        // widen the random range.
        if (!data.get(0).getLanguageNative().equals("")) {
            maxIndex = Def.MAX_TYPE_WITH_NATIVE;
        }
        indexFrag = Util.random(0, maxIndex);
        // a category that is not yet passed always shows the next word to learn
        if (!categoryEntry.isPassed()) {
            indexFrag = Def.TYPE_TEST_LEARN_PHRASE;
        }
        switch (indexFrag) {
            case Def.TYPE_TEST_LISTENING_CHOOSE_WORD:
                curentFragment = TestListeningWordFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
                isSpeakingTest = false;
                break;
            case Def.TYPE_TEST_IMAGE_CHOOSE_WORD:
                curentFragment = TestImageWordFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
                isSpeakingTest = false;
                break;
            case Def.TYPE_TEST_WORD_CHOOSE_IMAGE:
                curentFragment = TestWordImageFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
                isSpeakingTest = false;
                break;
            case Def.TYPE_TEST_LISTENING_CHOOSE_IMAGE:
                curentFragment = TestListeningImageFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
                isSpeakingTest = false;
                break;
            case Def.TYPE_TEST_NATIVE_CHOOSE_WORD:
                curentFragment = TestNativeWordFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
                isSpeakingTest = false;
                break;
            case Def.TYPE_TEST_WORD_CHOOSE_NATIVE:
                curentFragment = TestWordNativeFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
                isSpeakingTest = false;
                break;
            case Def.TYPE_TEST_LEARN_PHRASE:
                // With data.size() 6 and positionPassed 5, the index 6 is out of range, so nothing
                // remains to learn.
                if (categoryEntry.getPositionPassed() + 1 >= data.size()) {
                    phraseCurrentEntry = null;
                } else {
                    phraseCurrentEntry = data.get(categoryEntry.getPositionPassed() + 1);
                }
                if (phraseCurrentEntry == null) {
                    // Marks the category passed and saves it, then calls nextQuestion, which now
                    // takes the random branch because isPassed is true.
                    updatePassedCategoryEntry();
                    nextQuestion();
                    return;
                }
                curentFragment = TestLearnWordFragment.newInstance(phraseCurrentEntry);
                isSpeakingTest = false;
                break;
            default:
                curentSpeakingFragment = TestSpeakingFragment.newInstance(phraseCurrentEntry);
                isSpeakingTest = true;
                // The speaker button is shown only when a speaking question is built.
                speaker.show();
                break;
        }
    }

    //GET DATA
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Receives the server reply for getData; a null result is ignored, so no question is
            // shown.
            WebserviceMess result = (WebserviceMess) msg.obj;
            if (result == null) {
                return false;
            }
            // The server list replaces whatever came with the intent and is passed to
            // BookMarkDB.setBookmark before the first question is built.
            data = (ArrayList<GeneralEntry>) result.getData();
            new BookMarkDB(TestActivity.this).setBookmark(data);
            initSpeakPhrase();
            downloadAudio();
            return false;
        }
    });

    final Handler handlerStartVoice = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Each fresh start resets the retry count, so onErrorOfSpeech counts retries per
            // attempt.
            countSpeech = 0;
            startVoice();
            return false;
        }
    });
    Handler handlernext = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Posted by onResultOfSpeech one second after scoring, so the stars stay visible
            // before the next question.
            nextQuestion();
            return false;
        }
    });

    /**
     * Asks the server for the category's phrase list on the thread-pool executor; the reply
     * arrives in handler with the list in its data.
     */
    private void getData() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(Def.MESS_ID_GET_LIST_TOPIC);
        mess.setData(categoryEntry.getId());
        new ServerDataController(this, handler, mess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void downloadAudio() {
        // Only the first entry's audio is looked up; if it is cached, no download is started for
        // the set. An empty set needs no audio.
        if (data.size() == 0) {
            return;
        }
        // A null file is treated as not cached, and only then is a download offered.
        File fileAudio = UtilStorage.getCacheFile(TestActivity.this, Def.getAudioFolder(this), data.get(0).getMp3());
        if (fileAudio != null) {
            return;
        }
        if (!UtilFunction.isOnline(TestActivity.this)) {
            UtilToast.showMessage(getString(R.string.no_internet_connect_download_audio), this);
            return;
        }
        // DownloadAudioActivity is opened over this one without extras.
        startActivity(new Intent(this, DownloadAudioActivity.class));
    }

    /**
     * Replaces the question area with a fade, used only for the first question; setting the
     * listener first routes the fragment's callbacks to this activity.
     */
    protected void changeFragment(BaseTestFragment fragment) {
        fragment.setOnClickPhrase(this);
        FragmentTransaction tran = getFragmentManager().beginTransaction();
        tran.setCustomAnimations(
                R.animator.fade_in, R.animator.fade_out
        );
        tran.replace(R.id.main_fragment, fragment, "fragment");
        tran.commit();
    }

    private void changeFragment(BaseTestFragment fragment, boolean isNext) {
        fragment.setOnClickPhrase(this);
        FragmentTransaction tran = getFragmentManager().beginTransaction();
        // isNext true slides the new question in from the right; every call shown here passes
        // true.
        if (isNext) {
            tran.setCustomAnimations(
                    R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out
            );
        } else {
            tran.setCustomAnimations(
                    R.animator.slide_fragment_horizontal_left_in, R.animator.slide_fragment_horizontal_right_out
            );
        }
        tran.replace(R.id.main_fragment, fragment, "fragment");
        tran.commit();
    }

    /**
     * OnClickPhrase callback from the fragments; plays the named audio from the cache folder.
     */
    @Override
    public void playSound(String resourceName) {
        playSoundSd(resourceName);
    }

    /**
     * After an ad has been shown, the speaker is hidden at once and the next question follows one
     * second later.
     */
    @Override
    protected void onAdShowed() {
        super.onAdShowed();
        speaker.hideAnimation(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nextQuestion();
            }
        }, 1000);
    }

    /**
     * Offers an ad for a coin bonus; the message is formatted with 10.
     */
    @SuppressLint("InflateParams")
    public void showAskViewAd() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View vDialog = inflater.inflate(R.layout.alert_dialog_general, null);
        alert.setView(vDialog);

        TextView tvContent = (TextView) vDialog.findViewById(R.id.tv_message);
        TextView tvIgnore = (TextView) vDialog.findViewById(R.id.tv_cancel);
        TextView tvOk = (TextView) vDialog.findViewById(R.id.tv_ok);
        tvContent.setText(String.format(getString(R.string.mess_ask_view_ad_coin_plus), 10));
        final AlertDialog dialogView = alert.create();
        // Exceptions from showing the dialog are swallowed, and the button listeners are still
        // attached afterwards.
        try {
            dialogView.show();
            dialogView.setCanceledOnTouchOutside(true);
        } catch (Exception e) {
        }
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
                // The dialog closes before the network check, so when offline only a toast
                // remains; when online, onAdShowed later advances the question.
                if (!UtilFunction.isOnline(TestActivity.this)) {
                    UtilToast.showMessage(R.string.no_internet_connect, TestActivity.this);
                    return;
                }
                displayInterstitial();
            }
        });
        tvIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });
    }

    /**
     * Shows the change as a toast, adds it to the category score, refreshes score and progress,
     * and saves the category off the main thread.
     */
    public void updateScore(int addScore) {
        String s = addScore + " " + getString(R.string.score);
        // Only positive values get a plus sign: 12 shows "+12", while 0 shows "0".
        if (addScore > 0) {
            s = "+" + addScore + " " + getString(R.string.score);
        }
        Toast t = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.TOP, 0, 10);
        t.show();
        categoryEntry.setScore(categoryEntry.getScore() + addScore);
        tvScore.setText("" + categoryEntry.getScore());
        numberBar.setProgress(categoryEntry.getPercent());
        Animation a = AnimationUtils.loadAnimation(this, R.animator.scale_textview);
        tvScore.startAnimation(a);
        new Thread(new Runnable() {
            @Override
            public void run() {
                new BookMarkDB(TestActivity.this).addCategoryBookmark(categoryEntry);
            }
        }).start();
    }

    /**
     * Creates the recognizer and its listener once, on the first speaking attempt, and reuses
     * them; each call starts listening for the cleaned phrase.
     */
    public void startVoice() {
        if (voice == null) {
            voice = new NoPopupVoiceRecognizer(this, new VoiceRecognitionListener() {
                @Override
                public void onStartOfSpeech() {
                    speaker.setVoicing(true);
                    levelsoundBefore = -2.5;
                    speaker.update(levelsoundBefore);
                    // Watchdog: if no sound level arrives within five seconds, listening stops and
                    // the speaker-error flag is stored, so later taps use startSpeakerGoogle.
                    if (!isSuccessVoice) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isSuccessVoice) {
                                    Toast.makeText(TestActivity.this, "ERROR. TRY AGAIN", Toast.LENGTH_SHORT).show();
                                    speaker.stop();
                                    speaker.moveDown(600);
                                    voice.stop();
                                    ReferenceControl.setSpeakerError(TestActivity.this, true);
                                }
                            }
                        }, 5 * 1000);
                    }
                }

                @Override
                public void onSpeeching(double newLevel) {
                    isSuccessVoice = true;
                    double level;
                    // Moves the shown level in fixed steps toward the trend rather than to the raw
                    // value: from -2.5 a higher level gives -1.6, then a lower one gives -2.0.
                    if (newLevel > levelsoundBefore) {
                        level = levelsoundBefore + 0.9;
                    } else {
                        level = levelsoundBefore - 0.4;
                    }
                    speaker.update(level);
                    levelsoundBefore = level;
                }

                @Override
                public void onResultOfSpeech(double percent, String speech) {
                    // Similarity maps to stars: above 0.92 gives 5, above 0.8 gives 4, above 0.6
                    // gives 3, above 0.4 gives 2, and anything else gives 1; 0.85 gives 4 stars
                    // and 12 points.
                    int star = 1;
                    if (percent > 0.92) {
                        star = 5;
                    } else if (percent > 0.8) {
                        star = 4;
                    } else if (percent > 0.6) {
                        star = 3;
                    } else if (percent > 0.4) {
                        star = 2;
                    }
                    // The star is stored on the phrase entry and saved before the fragment and
                    // score are updated.
                    phraseCurrentEntry.setStar(star);
                    new BookMarkDB(TestActivity.this).addBookmarkEntry(phraseCurrentEntry);
                    speaker.stop();
                    speaker.hideAnimation(900);
                    voice.stop();
                    countSpeech = 0;
                    curentSpeakingFragment.updateStar(star);
                    updateScore(star * 3);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handlernext.sendEmptyMessage(0);
                        }
                    }, 1000);
                }

                @Override
                public void onErrorOfSpeech(String error) {
                    // The first listen is not counted, so errors at counts 0 through 3 each retry,
                    // and the fifth error stops listening, with a toast only if still voicing.
                    if (countSpeech > 3) {
                        if (speaker.isVoicing()) {
                            Toast.makeText(TestActivity.this, error + ". TRY AGAIN", Toast.LENGTH_SHORT).show();
                            speaker.stop();
                            speaker.moveDown(600);
                            voice.stop();
                        }
                    } else {
                        voice.listen(getNameSpeech());
                        countSpeech++;
                    }
                }
            });
        }
        voice.listen(getNameSpeech());
    }

    /**
     * Target text for both recognizers: trims and removes ? ' . , and !, so "Hello, friend!"
     * becomes "Hello friend".
     */
    private String getNameSpeech() {
        return phraseCurrentEntry.getLanguageLearning().trim().replace("?", "").replace("'", "").trim().replace(".", "").trim().replace(",", "").trim().replace("!", "").trim();
    }

    /**
     * Hides the speaker and advances after 200 ms without scoring the current question.
     */
    public void skipQuestion() {
        speaker.hideAnimation(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nextQuestion();
            }
        }, 200);
    }

    /**
     * Sets the passed flag and saves the category; from then on nextQuestion picks random
     * questions.
     */
    public void updatePassedCategoryEntry() {
        categoryEntry.setPassed(true);
        new BookMarkDB(this).addCategoryBookmark(categoryEntry);
    }

    /**
     * Fallback used when the in-app recognizer has been flagged: launches the system recognizer
     * with a free-form model, en-US, up to three results and a 20-second silence length, prompting
     * with the phrase.
     */
    private void startSpeakerGoogle() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak now:\n" + phraseCurrentEntry.getLanguageLearning().trim());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 20000);
        try {
            startActivityForResult(intent, SPEECH_RECOGNITION_CODE);
        } catch (ActivityNotFoundException a) {
            Toast t = Toast.makeText(getApplicationContext(), "Sorry! Speech recognition is not supported in this device.", Toast.LENGTH_SHORT);
            t.show();
        }
    }

    /**
     * The parameter data is the returned intent and hides the phrase list field inside this
     * method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == SPEECH_RECOGNITION_CODE) && (resultCode == RESULT_OK) && (data != null)) {
            ArrayList<String> arr = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The best similarity among the returned guesses is kept; starting at -1 means an
            // empty list ends as 1 star.
            double score = -1, tmpScore;
            for (String str : arr) {
                tmpScore = BaseVoiceRecognizer.similarity(getNameSpeech(), str);
                if (tmpScore > score) {
                    score = tmpScore;
                }
            }
            // Same star mapping as onResultOfSpeech, so both recognizers give equal scores for
            // equal similarity.
            int star = 1;
            if (score > 0.92) {
                star = 5;
            } else if (score > 0.8) {
                star = 4;
            } else if (score > 0.6) {
                star = 3;
            } else if (score > 0.4) {
                star = 2;
            }
            phraseCurrentEntry.setStar(star);
            new BookMarkDB(TestActivity.this).addBookmarkEntry(phraseCurrentEntry);
            speaker.hideAnimationForGgSpeak(600);
            curentSpeakingFragment.updateStar(star);
            updateScore(star * 3);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextQuestion();
                }
            }, 1000);
        }
    }

    /**
     * Plays a cached audio file through the single shared player and returns whether playback
     * started.
     */
    protected boolean playSoundSd(String media) {
        // Reuses the player when reset works and replaces it when reset throws, so a broken player
        // does not block later sounds.
        if (mp != null) {
            try {
                mp.reset();
            } catch (Exception e) {
                mp = new MediaPlayer();
            }
        } else {
            mp = new MediaPlayer();
        }

        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
            }
            File mediaFile = UtilStorage.getCacheFile(this, Def.getAudioFolder(this), media);
            // With no cached file no data source is set, prepare throws, and the method returns
            // false.
            if (mediaFile != null) {
                FileInputStream fis = new FileInputStream(mediaFile);
                try {
                    mp.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
            }
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Created lazily by playSoundSd and released in onDestroy.
     */
    private MediaPlayer mp;

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so the player does not outlive the activity.
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }
}
