/*
 * Runs one listening question with four text answers: the correct entry's sound is played, and the
 * learner taps the matching word. Entries arrive through the newInstance arguments and are
 * restored in onCreate, with saved state winning. onCreateView binds the four TextViews and calls
 * initQuestion, which places the correct word in one of them at random. onClick passes the tapped
 * word to next, which scores through TestActivity. A first correct answer leads to
 * initNewQuestion, which highlights the right word and, after two seconds, asks TestActivity for
 * the next question.
 */
package com.jalnotia.arabicbeginner.fragment.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.Timer;
import java.util.TimerTask;

public class TestListeningWordFragment extends BaseTestFragment implements View.OnClickListener {

    private View fragment;

    private CircleButton cbPlaySound;

    private TextView tvAnswer1;
    private TextView tvAnswer2;
    private TextView tvAnswer3;
    private TextView tvAnswer4;

    /**
     * The entry to identify. Its text is the answer key, and its mp3 is what gets played.
     */
    private GeneralEntry currenPhraseEntry;
    private GeneralEntry ran2Entry;
    private GeneralEntry ran3Entry;
    private GeneralEntry ran4Entry;
    /**
     * Becomes true on the first correct tap. After that, wrong taps are ignored and repeated
     * correct taps score nothing. Nothing in this class resets it.
     */
    boolean isCorrect = false;


    /**
     * Entries are stored as Serializable arguments so that a fragment rebuilt by the system
     * through the empty constructor still has them in onCreate.
     */
    public static TestListeningWordFragment newInstance(GeneralEntry phraseEntry, GeneralEntry ran2Entry, GeneralEntry ran3Entry, GeneralEntry ran4Entry) {

        TestListeningWordFragment fragment = new TestListeningWordFragment();

        Bundle args = new Bundle();

        args.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle savedArgument = getArguments();
        if (savedArgument != null) {
            currenPhraseEntry = (GeneralEntry) savedArgument.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (GeneralEntry) savedArgument.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (GeneralEntry) savedArgument.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry = (GeneralEntry) savedArgument.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }
        // Read after the arguments, so saved state overrides them when the fragment is recreated.
        if (savedInstanceState != null) {
            currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Mirrors the keys read in onCreate, so the same four entries survive recreation.
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenPhraseEntry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);
        super.onSaveInstanceState(outState);
    }

    public TestListeningWordFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_test_listening_word, container, false);

        cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);

        tvAnswer1 = (TextView) fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 = (TextView) fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 = (TextView) fragment.findViewById(R.id.tv_answer3);
        tvAnswer4 = (TextView) fragment.findViewById(R.id.tv_answer4);

        // Replays the correct entry's sound on demand, with no effect on scoring.
        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(currenPhraseEntry.getMp3());
            }
        });

        // The TextViews themselves take the taps, so their ids are what onClick switches on.
        tvAnswer1.setOnClickListener(this);
        tvAnswer2.setOnClickListener(this);
        tvAnswer3.setOnClickListener(this);
        tvAnswer4.setOnClickListener(this);

        // Must run after the views are bound, since initQuestion writes to them.
        initQuestion();

        return fragment;
    }

    public void initQuestion() {

        if (!isAdded()) {
            return;
        }

        // Clears any correct-answer highlight left by initNewQuestion before the words are laid
        // out again.
        tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);

        // Plays the correct entry's sound automatically 500 ms after setup.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playSound(currenPhraseEntry.getMp3());
            }
        }, 500);

        // The case number picks the slot for the correct word: case 0 puts it in tvAnswer1, case 3
        // in tvAnswer4, and the distractors fill the other slots in the order ran2, ran3, ran4. A
        // value outside 0 to 3 would change no text.
        switch (Util.random(0, 3)) {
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
    public void onClick(View view) {
        if (!isAdded()) {
            return;
        }

        // Sends the tapped view's current text, so correctness depends on the displayed word.
        switch (view.getId()) {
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
     * Returns true only when the text equals the correct entry's. A distractor with identical text
     * would count as correct. A wrong tap before any correct one scores NUM_SCORE_INCORRECT and
     * leaves the question open for another try.
     */
    private boolean next(String tvAnswerCurrent) {
        if (!isAdded()) {
            return false;
        }

        // A null text is scored as wrong and also ends the question, unlike an ordinary wrong tap.
        if (tvAnswerCurrent == null) {
            playincorrect();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            initNewQuestion();
            return false;
        }
        if (!tvAnswerCurrent.equals(currenPhraseEntry.getLanguageLearning())) {
            // Once answered correctly the question is closed, so a wrong tap costs nothing.
            if (isCorrect) {
                return false;
            }
            playincorrect();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            return false;
        }
        // Scoring and the move to the next question happen only on the first correct tap.
        if (!isCorrect) {
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
            playCorrect();
            initNewQuestion();
        }
        isCorrect = true;
        return true;
    }

    /**
     * Marks the word that matches the correct text, falling back to tvAnswer4 when none of the
     * first three match, and then schedules the next question.
     */
    private void initNewQuestion() {

        if (tvAnswer1.getText().equals(currenPhraseEntry.getLanguageLearning())) {
            tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer2.getText().equals(currenPhraseEntry.getLanguageLearning())) {
            tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer3.getText().equals(currenPhraseEntry.getLanguageLearning())) {
            tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        } else {
            tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
        }

        // The timer fires once after 2000 ms on its own thread, sends a message to
        // handlernextQuestion, and cancels itself so its thread stops.
        final Timer nextQuestion = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handlernextQuestion.sendEmptyMessage(0);
                nextQuestion.cancel();
            }
        };
        nextQuestion.schedule(task, 2000);
    }


    /**
     * Bound at field initialisation to the constructing thread's looper, so
     * TestActivity.nextQuestion runs there rather than on the timer thread. It is skipped if the
     * fragment is no longer added.
     */
    Handler handlernextQuestion = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message arg0) {
            if (isAdded()) {
                ((TestActivity) getActivity()).nextQuestion();
            }
            return false;
        }
    });


}
