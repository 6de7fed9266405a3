/*
 * Runs one multiple-choice question that shows a native-language phrase and asks for its
 * learning-language form among four choices. The factory packs the correct entry and three
 * distractor entries into arguments. onCreate reads them back, preferring saved state, and
 * onCreateView wires the views and calls initQuestion to put the correct text in a random slot.
 * Each answer tap goes through onClick to next, which compares the tapped text with the correct
 * entry and reports score changes to the hosting TestActivity. On the first correct answer, next
 * calls initNewQuestion to highlight it and ask the activity for the next question two seconds
 * later.
 */
package com.jalnotia.arabicbeginner.fragment.test;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.jalnotia.arabicbeginner.R;
import com.jalnotia.arabicbeginner.TestActivity;
import com.jalnotia.arabicbeginner.common.Def;
import com.jalnotia.arabicbeginner.common.DefMessage;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;

import com.jalnotia.arabicbeginner.common.Util;

/**
 * Acts as the shared click listener for the four answer views; the sound button has its own
 * anonymous listener.
 */
public class TestNativeWordFragment extends BaseTestFragment implements View.OnClickListener{

    private View fragment;

    private TextView tvAnswer1;
    private TextView tvAnswer2;
    private TextView tvAnswer3;
    private TextView tvAnswer4;
    private TextView tvTranslate;

    private CircleButton cbPlaySound;
    /**
     * Set by the first correct tap and never cleared in this class; it is not written to the saved
     * state, so a recreated fragment starts with it false.
     */
    boolean isCorrect = false;
    /**
     * The correct entry: its learning-language text is the expected answer, and its mp3 is what
     * both the sound button and playCorrect play.
     */
    private GeneralEntry currenPhraseEntry;
    /**
     * Distractor entries whose learning-language text fills the three other answer slots.
     */
    private GeneralEntry ran2Entry;
    private GeneralEntry ran3Entry;
    private GeneralEntry ran4Entry;



    public TestNativeWordFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the correct entry and the three distractors under separate keys; all four must be
     * non-null, because initQuestion dereferences each one.
     */
    public static TestNativeWordFragment newInstance(GeneralEntry phraseEntry, GeneralEntry phraseRan2, GeneralEntry phraseRan3, GeneralEntry phraseRan4) {
        TestNativeWordFragment fragment = new TestNativeWordFragment();
        Bundle args = new Bundle();
        args.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, phraseRan2);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, phraseRan3);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, phraseRan4);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments fill the fields first, and a non-null saved state then overwrites all four, so
        // after recreation the entries come from onSaveInstanceState rather than the original
        // arguments.
        Bundle bundle = getArguments();
        if (bundle != null) {
            currenPhraseEntry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }
        if (savedInstanceState!= null){
            currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same four keys that onCreate reads back from savedInstanceState.
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenPhraseEntry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);
        super.onSaveInstanceState(outState);
    }

    @Override


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment = inflater.inflate(R.layout.fragment_test_native_word, container, false);
        // The views are looked up again each time the view is created, and initQuestion at the end
        // redraws the slot and resets the backgrounds, so a recreated view may show the correct
        // answer in a different position.
        cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
        tvAnswer1 = (TextView)fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 = (TextView)fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 = (TextView)fragment.findViewById(R.id.tv_answer3);
        tvAnswer4 = (TextView)fragment.findViewById(R.id.tv_answer4);
        tvTranslate = (TextView)fragment.findViewById(R.id.tv_translate);
        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays the correct entry's audio on demand without touching the score.
                playSound(currenPhraseEntry.getMp3());
            }
        });
        tvAnswer1.setOnClickListener(this);
        tvAnswer2.setOnClickListener(this);
        tvAnswer3.setOnClickListener(this);
        tvAnswer4.setOnClickListener(this);

        initQuestion();
        return fragment;
    }

    public void initQuestion(){
        // Returns early while the fragment is not attached, so the views set in onCreateView are
        // only touched in a usable state.
        if (!isAdded()){
            return;
        }
        tvTranslate.setText(currenPhraseEntry.getLanguageNative());
        // Resets all four backgrounds to the answer selector, clearing any correct highlight set
        // by initNewQuestion.
        tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        // The drawn value picks the slot for the correct text, and the distractors keep the order
        // ran2, ran3, ran4 in the remaining slots; for example, 2 gives ran2, ran3, correct, ran4.
        // A value outside 0 to 3 matches no case and leaves the texts as they were.
        int ran = Util.random(0, 3);
        switch (ran){
            case 0:
                tvAnswer1.setText(currenPhraseEntry.getLanguageLearning());
                tvAnswer2.setText(ran2Entry.getLanguageLearning());
                tvAnswer3.setText(ran3Entry.getLanguageLearning());
                tvAnswer4.setText(ran4Entry.getLanguageLearning());
                break;
            case 1:
                tvAnswer1.setText(ran2Entry.getLanguageLearning());
                tvAnswer2.setText(currenPhraseEntry.getLanguageLearning());
                tvAnswer3.setText(ran3Entry.getLanguageLearning());
                tvAnswer4.setText(ran4Entry.getLanguageLearning());
                break;
            case 2:
                tvAnswer1.setText(ran2Entry.getLanguageLearning());
                tvAnswer2.setText(ran3Entry.getLanguageLearning());
                tvAnswer3.setText(currenPhraseEntry.getLanguageLearning());
                tvAnswer4.setText(ran4Entry.getLanguageLearning());
                break;
            case 3:
                tvAnswer1.setText(ran2Entry.getLanguageLearning());
                tvAnswer2.setText(ran3Entry.getLanguageLearning());
                tvAnswer3.setText(ran4Entry.getLanguageLearning());
                tvAnswer4.setText(currenPhraseEntry.getLanguageLearning());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (!isAdded()){
            return;
        }
        // Only the tapped view's current text is passed on, so matching is by text alone; a
        // distractor whose text equals the correct text also counts as correct.
        switch (v.getId()){
            case R.id.tv_answer1:
                next(tvAnswer1.getText().toString());
                break;
            case R.id.tv_answer2:
                next(tvAnswer2.getText().toString());
                break;
            case R.id.tv_answer3:
                next(tvAnswer3.getText().toString());
                break;
            case R.id.tv_answer4:
                next(tvAnswer4.getText().toString());
                break;
        }
    }

    /**
     * Until the correct answer, a wrong one costs 3 points and the question stays open. The first
     * correct answer earns 7, and the isCorrect flag keeps later taps on this fragment from scoring
     * again or scheduling another advance.
     */
    private boolean next(String answer) {
        if (!isAdded()){
            return false;
        }
        // A null answer is scored as incorrect but, unlike a wrong text, still highlights the
        // correct slot and schedules the next question.
        if (answer == null){
            playincorrect();
            ((TestActivity)getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            initNewQuestion();
            return false;
        }
        // Uses an exact, case-sensitive String comparison with the correct entry's
        // learning-language text.
        if (!answer.equals(currenPhraseEntry.getLanguageLearning())) {
            // Once answered correctly the question is closed, so a wrong tap costs nothing.
            if (isCorrect) {
                return false;
            }
            playincorrect();
            ((TestActivity)getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            return false;
        }
        // correct
        if (!isCorrect) {
            ((TestActivity)getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
            playCorrect();
            initNewQuestion();
        }
        isCorrect = true;

        return true;
    }

    private void initNewQuestion() {
        // Finds the slot showing the correct text by checking views 1 to 3 in order; if none of
        // them matches, view 4 is highlighted without a check.
        if (tvAnswer1.getText().equals(currenPhraseEntry.getLanguageLearning())){
            tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer2.getText().equals(currenPhraseEntry.getLanguageLearning())){
            tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer3.getText().equals(currenPhraseEntry.getLanguageLearning())){
            tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        } else {
            tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
        }
        // The Handler binds to the looper of the calling thread, here the main thread running the
        // click, and runs the advance after 2000 ms; the isAdded check skips it if the fragment
        // was detached in the meantime.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()){
                    return;
                }
                ((TestActivity)getActivity()).nextQuestion();
            }
        }, 2000);
    }

    /**
     * Overrides BaseTestFragment's playCorrect so the correct-answer sound is the current entry's
     * mp3, played through playSound.
     */
    @Override
    public void playCorrect() {
        playSound(currenPhraseEntry.getMp3());
    }
}
