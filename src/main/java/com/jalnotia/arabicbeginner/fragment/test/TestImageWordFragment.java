/*
 * Shows one image question with four text answers: the correct entry's learned-language text plus
 * the texts of three other entries, in a random slot order. The entries arrive as fragment
 * arguments, and after recreation saved state takes priority over them. A tap on an answer goes
 * through next, which scores through the host TestActivity and plays a sound. A correct answer
 * highlights the right slot and, two seconds later, asks TestActivity for the next question
 * through a Handler. isCorrect makes the right answer score only once per fragment.
 */
package com.jalnotia.arabicbeginner.fragment.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.arabicbeginner.HomeActivity;
import com.jalnotia.arabicbeginner.R;
import com.jalnotia.arabicbeginner.TestActivity;
import com.jalnotia.arabicbeginner.common.Def;
import com.jalnotia.arabicbeginner.common.DefMessage;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;

import com.jalnotia.arabicbeginner.common.Util;

import java.util.Timer;
import java.util.TimerTask;

public class TestImageWordFragment extends BaseTestFragment implements View.OnClickListener {
    private View fragment;
    /**
     * The entry being asked about; next compares each tapped answer against its learned-language
     * text.
     */
    private GeneralEntry currenPhraseEntry;
    private GeneralEntry ran2Entry;
    private GeneralEntry ran3Entry;
    private GeneralEntry ran4Entry;
    private ImageView imgQuestion;
    private TextView tvAnswer1;
    private TextView tvAnswer2;
    private TextView tvAnswer3;
    private TextView tvAnswer4;
    public TestImageWordFragment() {
        // Required empty public constructor
    }

    /**
     * The three extra entries supply only the texts of the wrong answers.
     */
    public static TestImageWordFragment newInstance(GeneralEntry entry, GeneralEntry ran2Entry, GeneralEntry ran3Entry, GeneralEntry ran4Entry) {
        TestImageWordFragment fragment = new TestImageWordFragment();
        Bundle args = new Bundle();
        args.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, entry);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        args.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            currenPhraseEntry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }
        // Saved state overrides the arguments, so the entries stored by onSaveInstanceState
        // survive recreation.
        if(savedInstanceState != null){
            currenPhraseEntry= (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry= (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry= (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry= (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenPhraseEntry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);
        super.onSaveInstanceState(outState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment = inflater.inflate(R.layout.fragment_test_image_word, container, false);
        imgQuestion = (ImageView) fragment.findViewById(R.id.img_question);
        tvAnswer1 = (TextView) fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 = (TextView) fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 = (TextView) fragment.findViewById(R.id.tv_answer3);
        tvAnswer4 = (TextView) fragment.findViewById(R.id.tv_answer4);
        tvAnswer1.setOnClickListener(this);
        tvAnswer2.setOnClickListener(this);
        tvAnswer3.setOnClickListener(this);
        tvAnswer4.setOnClickListener(this);
        initQuestion();
        return fragment;
    }

    public void initQuestion() {
        if (!isAdded()) return;
        // Every slot is reset to the neutral background first, which clears a previous green
        // highlight.
        tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        // Any exception from image loading is ignored, leaving the question with its text answers
        // only.
        try {
            HomeActivity.mDisplayImage(Def.getUrlImage(getActivity(), currenPhraseEntry.getImage()), imgQuestion);
        } catch (Exception e) {
        }

        // The returned value picks the slot for the correct text, and the remaining slots are
        // filled in order with ran2, ran3 and ran4. Example: 2 puts the correct text in slot 3 and
        // the others in slots 1, 2 and 4.
        switch (Util.random(0, 3)) {
            case 0:
                tvAnswer1.setText(currenPhraseEntry.getLanguageLearning());
                tvAnswer2.setText(ran2Entry.getLanguageLearning());
                tvAnswer3.setText(ran3Entry.getLanguageLearning());
                tvAnswer4.setText(ran4Entry.getLanguageLearning());
                break;
            case 1:
                tvAnswer2.setText(currenPhraseEntry.getLanguageLearning());
                tvAnswer1.setText(ran2Entry.getLanguageLearning());
                tvAnswer3.setText(ran3Entry.getLanguageLearning());
                tvAnswer4.setText(ran4Entry.getLanguageLearning());
                break;
            case 2:
                tvAnswer3.setText(currenPhraseEntry.getLanguageLearning());
                tvAnswer1.setText(ran2Entry.getLanguageLearning());
                tvAnswer2.setText(ran3Entry.getLanguageLearning());
                tvAnswer4.setText(ran4Entry.getLanguageLearning());
                break;
            case 3:
                tvAnswer4.setText(currenPhraseEntry.getLanguageLearning());
                tvAnswer1.setText(ran2Entry.getLanguageLearning());
                tvAnswer2.setText(ran3Entry.getLanguageLearning());
                tvAnswer3.setText(ran4Entry.getLanguageLearning());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (!isAdded()) return;
        // Each slot passes its current text, so the check compares strings rather than which view
        // was tapped.
        switch (v.getId()) {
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
     * Set once the right answer has been chosen and never cleared here, so later taps on any slot
     * award no more points.
     */
    boolean isCorrect = false;

    /**
     * Returns true only for the correct text. Example: a first wrong tap plays the wrong sound and
     * applies NUM_SCORE_INCORRECT, and the question stays open. A correct tap then applies
     * NUM_SCORE_CORRECT, plays the entry's audio and schedules the next question. A second correct
     * tap returns true but scores nothing.
     */
    private boolean next(String answer) {
        if (!isAdded()) return false;
        // A null answer counts as wrong and also moves on to the next question.
        if (answer == null) {
            playincorrect();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            initNewQuestion();
            return false;
        }
        if (!answer.equals(currenPhraseEntry.getLanguageLearning())) {
            // Once answered correctly the question is closed, so a wrong tap costs nothing.
            if (isCorrect) return false;
            playincorrect();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            return false;
        }
        if (!isCorrect) {
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
            playCorrect();
            initNewQuestion();
        }
        isCorrect = true;


        return true;
    }
    /**
     * Compares the slot texts with the correct text in order and highlights the first match. If
     * slots 1 to 3 all differ, slot 4 is highlighted without being checked.
     */
    private void initNewQuestion() {
        if(tvAnswer1.getText().equals(currenPhraseEntry.getLanguageLearning())){
            tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if(tvAnswer2.getText().equals(currenPhraseEntry.getLanguageLearning())){
            tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        } else if(tvAnswer3.getText().equals(currenPhraseEntry.getLanguageLearning())){
            tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        } else {
            tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
        }
        // The Timer runs its task on its own background thread, so the task only posts a message
        // and cancels itself; the UI work happens in handlernextQuestion.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                handlernextQuestion.sendEmptyMessage(0);
                timer.cancel();
            }
        }, 2000);
    }

    /**
     * Built in a field initializer with no Looper argument, so it uses the looper of the thread
     * that creates the fragment. The isAdded check skips the call if the fragment left its
     * activity during the two-second wait.
     */
    Handler handlernextQuestion = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(isAdded()) {
                ((TestActivity) getActivity()).nextQuestion();
            }
            return false;
        }
    });

    /**
     * Overridden so that a correct answer plays the phrase's own audio instead of the shared
     * correct sound.
     */
    @Override
    public void playCorrect() {
        playSound(currenPhraseEntry.getMp3());
    }
}
