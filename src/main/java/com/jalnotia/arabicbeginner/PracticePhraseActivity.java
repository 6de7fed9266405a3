/*
 * Shows a list of phrases one at a time for speaking practice, and scores the learner's spoken
 * attempt at each phrase. The list comes from the launching intent or is fetched from the server.
 * onCreate reads the intent extras, wires the close, arrow and speaker buttons, then either starts
 * a server request whose reply arrives on handler, or shows the passed list at once through
 * initSpeakPhrase. The arrows move indexCurrent and swap in a new PracticePhraseFragment. The
 * speaker button starts NoPopupVoiceRecognizer, whose listener turns a score into stars that are
 * saved through BookMarkDB and shown on curentFragment. phraseCurrentEntry and curentFragment are
 * shared state that must point at the shown phrase when a result arrives.
 */
package com.jalnotia.arabicbeginner;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.jalnotia.arabicbeginner.common.Def;
import com.jalnotia.arabicbeginner.common.DefMessage;
import com.jalnotia.arabicbeginner.common.Util;
import com.jalnotia.arabicbeginner.controller.ServerDataController;
import com.jalnotia.arabicbeginner.database.BookMarkDB;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;
import com.jalnotia.arabicbeginner.fragment.PracticePhraseFragment;
import com.jalnotia.arabicbeginner.fragment.test.BaseTestFragment;
import com.jalnotia.arabicbeginner.interfaceobject.OnClickPhrase;
import com.jalnotia.arabicbeginner.voice.NoPopupVoiceRecognizer;
import com.jalnotia.arabicbeginner.voice.Speaker;
import com.jalnotia.arabicbeginner.voice.VoiceRecognitionListener;

import eaglecs.lib.base.BaseActivity;
import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilStorage;
import eaglecs.lib.common.UtilToast;
import eaglecs.lib.common.WebserviceMess;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PracticePhraseActivity extends BaseActivity implements OnClickPhrase {
    Speaker speaker;
    PracticePhraseFragment curentFragment;
    NoPopupVoiceRecognizer voice;
    /**
     * The phrase list. onCreate replaces it with the intent extra, which may be null, and handler
     * replaces it again with the server reply.
     */
    ArrayList<GeneralEntry> data = new ArrayList<>();
    GeneralEntry phraseCurrentEntry = new GeneralEntry();
    /**
     * Position in data of the shown phrase. The arrows wrap it at both ends.
     */
    int indexCurrent = 0;
    /**
     * Smoothed sound level passed to speaker.update. It is reset to -2 at the start of each
     * utterance.
     */
    double levelsoundBefore = -2;
    /**
     * Number of extra listen attempts since the last start. onErrorOfSpeech retries while it is at
     * most 3.
     */
    int countSpeech = 0;
    private MediaPlayer mp;
    /**
     * -1 means no category. Any other value makes onCreate fetch that category and makes index
     * changes go through Util.getRandomIndex.
     */
    int categoryId = -1;
    boolean isSearch = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the volume keys change the media stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Util.changeSystemStatusBar(R.color.main_jalnotia, this);
        setContentView(R.layout.activity_practice_phrase);
        isSearch = getIntent().getBooleanExtra(DefMessage.EXTRA_PHRASE_OF_SEARCH,false);
        // If the extra is absent, data becomes null; initSpeakPhrase and both arrows check for
        // that.
        data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra(DefMessage.EXTRA_PHRASE_LIST_DATA);
        indexCurrent = getIntent().getIntExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY,0);
        categoryId = getIntent().getIntExtra("CATEGORY_ID",-1);
        speaker = new Speaker(this,findViewById(R.id.fr_speaker));
        speaker.setColorDefault(0xfff44336);
        speaker.show();
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.img_hand_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextQuestion();
            }
        });
        findViewById(R.id.img_hand_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousQuestion();
            }
        });

        findViewById(R.id.fr_speaker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without RECORD_AUDIO, the tap only requests it (request code 10) and returns, so
                // listening starts on a later tap once the permission is granted.
                if (ActivityCompat.checkSelfPermission(PracticePhraseActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(PracticePhraseActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
                    return;
                }

                if (! UtilFunction.isOnline(PracticePhraseActivity.this)) {
                    UtilToast.showMessage(R.string.no_internet_connect, PracticePhraseActivity.this);
                    return;
                }
                // On a first tap, the speaker is raised and the target phrase is toasted, then
                // listening starts after 500 ms. A tap while already voicing re-listens instead,
                // and that counts as a retry.
                if(! speaker.isVoicing()) {
                    speaker.moveUp(500);
                    Toast toast = Toast.makeText(PracticePhraseActivity.this, getString(R.string.start_speaking)+": "+phraseCurrentEntry.getLanguageLearning(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on a timer thread, so startVoice is reached through
                            // handlerStartVoice on the thread that created it.
                            handlerStartVoice.sendEmptyMessage(0);
                            // Cancelling after the single run lets the Timer thread end.
                            timer.cancel();
                        }
                    }, 500);
                } else {
                    if(voice != null) {
                        voice.listen(getNameSpeech());
                        countSpeech ++;
                    }
                }
            }
        });

        initAds(false, true, false, false);
        // A search fetches all phrases and a category fetches that category; in both cases the
        // fragment appears only when handler gets the reply. Otherwise the intent's list is shown
        // straight away.
        if(isSearch){
            getAllData();
        } else if(categoryId != -1){
            getData();
        }else {
            UtilFunction.fadein(this,R.id.main_fragment,1200);
            initSpeakPhrase();
        }
    }

    private void initSpeakPhrase() {
        // With no list or an empty list no fragment is shown. nextQuestion and previousQuestion
        // return early the same way, so the arrows do nothing until phrases have arrived.
        if(data == null || data.size() == 0){
            return;
        }
        // With a category, the incoming index is replaced through Util.getRandomIndex over
        // 0..size-1.
        if(categoryId != -1){
            indexCurrent = Util.getRandomIndex(indexCurrent,0,data.size()-1);
        }
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment);
    }

    /**
     * Receives the ServerDataController reply. message.obj is read as a WebserviceMess whose data
     * is the phrase list; a null obj leaves the screen empty. The list goes to
     * BookMarkDB.setBookmark before the loading bar is hidden and the first phrase is shown.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            WebserviceMess webMess = (WebserviceMess) message.obj;
            if (webMess == null) {
                return false;
            }
            data = (ArrayList<GeneralEntry>) webMess.getData();
            BookMarkDB bookmarkDB = new BookMarkDB(PracticePhraseActivity.this);
            bookmarkDB.setBookmark(data);
            UtilFunction.fadein(PracticePhraseActivity.this,R.id.main_fragment,500);
            findViewById(R.id.prb_loading).setVisibility(View.GONE);
            initSpeakPhrase();
            return false;
        }
    });

    private void getData() {
        WebserviceMess messIn = new WebserviceMess();
        // This request carries the category id. getAllData sends its request with no payload.
        messIn.setMessId(Def.MESS_ID_GET_LIST_TOPIC);
        messIn.setData(categoryId);
        ServerDataController controller = new ServerDataController(this, handler, messIn);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void getAllData() {
        WebserviceMess messIn = new WebserviceMess();
        messIn.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);
        ServerDataController controller = new ServerDataController(this, handler, messIn);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        findViewById(R.id.prb_loading).setVisibility(View.VISIBLE);
    }

    /**
     * Fade transition used for the first phrase. Registering this activity as OnClickPhrase lets
     * the fragment call playSound.
     */
    protected void changeFragment(BaseTestFragment newFragment) {
        newFragment.setOnClickPhrase(this);
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                .replace(R.id.main_fragment, newFragment, "fragment")
                .commit();
    }
    /**
     * nextQuestion passes true and previousQuestion passes false, choosing mirrored slide
     * animations.
     */
    private void changeFragment(BaseTestFragment newFragment, boolean isHand) {
        newFragment.setOnClickPhrase(this);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (isHand) {
            transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out);
        } else {
            transaction.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in, R.animator.slide_fragment_horizontal_right_out);
        }
        transaction.replace(R.id.main_fragment, newFragment, "fragment");
        transaction.commit();
    }
    private void nextQuestion(){
        if(data == null || data.size() == 0){
            return;
        }
        indexCurrent++;
        // Wraps past the end, e.g. with 5 phrases index 4 becomes 5 and then 0.
        if(indexCurrent >= data.size()){
            indexCurrent = 0;
        }
        if(categoryId != -1){
            indexCurrent = Util.getRandomIndex(indexCurrent,0,data.size()-1);
        }
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment, true);
    }

    private void previousQuestion(){
        if(data == null || data.size() == 0){
            return;
        }
        indexCurrent--;
        // Wraps below the start, e.g. with 5 phrases index 0 becomes -1 and then 4.
        if(indexCurrent < 0){
            indexCurrent = data.size()-1;
        }
        if(categoryId != -1){
            indexCurrent = Util.getRandomIndex(indexCurrent,0,data.size()-1);
        }
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment, false);
    }

    final Handler handlerStartVoice = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // A fresh session starts with the full retry allowance.
            countSpeech = 0;
            startVoice();
            return false;
        }
    });

    public void startVoice() {
        // The recognizer is built once and reused. Its listener reads phraseCurrentEntry and
        // curentFragment when results arrive, so they belong to whichever phrase is shown at that
        // moment.
        if(voice == null){
            voice = new NoPopupVoiceRecognizer(this, new VoiceRecognitionListener() {
                @Override
                public void onStartOfSpeech() {
                    speaker.setVoicing(true);
                    levelsoundBefore = -2;
                    speaker.update(levelsoundBefore);
                }

                @Override
                public void onSpeeching(double db) {
                    // Level rises 0.9 per louder reading and falls 0.4 otherwise, e.g. from -2 two
                    // louder readings give -1.1 then -0.2.
                    if(db > levelsoundBefore){
                        levelsoundBefore = levelsoundBefore + 0.9;
                    }else {
                        levelsoundBefore = levelsoundBefore - 0.4;
                    }
                    speaker.update(levelsoundBefore);
                }

                @Override
                public void onResultOfSpeech(double score, String value) {
                    // Map the recognition score to a 1..5 star rating
                    int star = 1;
                    // Thresholds are strict: a score of exactly 0.92 gives 4 stars and exactly 0.8
                    // gives 3.
                    if(score > 0.92) star = 5;
                    else if(score > 0.8) star = 4;
                    else if(score > 0.6) star = 3;
                    else if(score > 0.4) star = 2;
                    else star = 1;

                    // The star is set on the entry before it is saved, so the stored bookmark
                    // carries the new rating.
                    phraseCurrentEntry.setStar(star);
                    BookMarkDB bookmarkDB = new BookMarkDB(PracticePhraseActivity.this);
                    bookmarkDB.addBookmarkEntry(phraseCurrentEntry);
                    Toast.makeText(PracticePhraseActivity.this, star + " star", Toast.LENGTH_SHORT).show();
                    curentFragment.updateStar(star);
                    // A result ends the session: the speaker is lowered, the recognizer stopped
                    // and the retry count cleared.
                    speaker.stop();
                    speaker.moveDown(600);
                    voice.stop();
                    countSpeech = 0;
                }

                @Override
                public void onErrorOfSpeech(String error) {
                    // Counting from zero, errors retry with counts 0 through 3, so there are four
                    // retries after the first listen. The fifth error stops listening, but only if
                    // the speaker is still voicing.
                    if(countSpeech > 3){
                        if(speaker.isVoicing()) {
                            Toast.makeText(PracticePhraseActivity.this, error + ". TRY AGAIN", Toast.LENGTH_SHORT).show();
                            speaker.stop();
                            speaker.moveDown(600);
                            voice.stop();
                        }
                    }else {
                        voice.listen(getNameSpeech());
                        countSpeech ++;
                    }
                }
            });
        }
        voice.listen(getNameSpeech());
    }

    // Phrase text without punctuation, as expected by the recognizer
    private String getNameSpeech() {
        // Strips surrounding spaces and the characters ? ' . , ! but keeps inner spaces, e.g. "
        // What's up, friend? " becomes "Whats up friend".
        return phraseCurrentEntry.getLanguageLearning().trim().replace("?", "").replace("'", "").trim().replace(".", "").trim().replace(",", "").trim().replace("!", "").trim();
    }


    /**
     * Reuses one MediaPlayer: reset returns it to idle, and if reset throws, a new one replaces
     * it. The file is looked up in the cached audio folder. If it is not found, no source is set,
     * prepare fails and the method returns false. It returns true only when start was reached.
     */
    protected boolean playSoundSd(String filename) {
        if (mp != null) {
            try {
                mp.reset();
            } catch (Exception ex) {
                mp = new MediaPlayer();
            }
        } else {
            mp = new MediaPlayer();
        }

        FileInputStream fis = null;
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
            }
            File file = UtilStorage.getCacheFile(PracticePhraseActivity.this, Def.getAudioFolder(PracticePhraseActivity.this), filename);

            if (file != null) {
                fis = new FileInputStream(file);
                try {
                    // The player holds its own reference to the descriptor after setDataSource
                    // returns, so the stream can be closed right away.
                    mp.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
            }
            mp.prepare();
            mp.setVolume(1, 1);
            mp.setLooping(false);
            mp.start();
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        // Frees the shared player, which playSoundSd may have left playing.
        if (mp != null)
            mp.release();
        super.onDestroy();
    }

    @Override
    public void playSound(String learningUrlAudio) {
        playSoundSd(learningUrlAudio);
    }
}
