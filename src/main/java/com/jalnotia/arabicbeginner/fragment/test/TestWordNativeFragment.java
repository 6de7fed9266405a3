/*
 * Runs one four-choice quiz card that shows a learning-language word, can play its audio, and asks
 * the learner to tap its native-language translation among four choices. Entries arrive through
 * newInstance's arguments and are restored from saved state on recreation. After onCreateView
 * binds the views, initQuestion places the correct translation in a random slot, and onClick
 * passes the tapped text to next. A correct tap highlights the right choice, and a Handler asks
 * the hosting TestActivity for the next question two seconds later.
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

public class TestWordNativeFragment extends BaseTestFragment implements View.OnClickListener {
    private GeneralEntry currenPhraseEntry;
    private GeneralEntry ran2Entry;
    private GeneralEntry ran3Entry;
    private GeneralEntry ran4Entry;

    private TextView tvAnswer1;
    private TextView tvAnswer2;
    private TextView tvAnswer3;
    private TextView tvAnswer4;

    private CircleButton cbPlaySound;
    private TextView tvLanguage;

    private View fragment;

    /**
     * Latched by the first correct tap; afterwards no tap scores or schedules another advance. It
     * is not saved, so it is false again after recreation.
     */
    boolean isCorrect = false;

    /**
     * Stores the four entries as serializable arguments so the framework can rebuild the fragment
     * with the same question.
     */
    public static TestWordNativeFragment newInstance(GeneralEntry currenPhraseEntry, GeneralEntry ran2Entry, GeneralEntry ran3Entry, GeneralEntry ran4Entry) {

        TestWordNativeFragment fragment = new TestWordNativeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenPhraseEntry);
        bundle.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        bundle.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        bundle.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            currenPhraseEntry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);

        }
        // Saved state overwrites the argument values when the fragment is recreated.
        if (savedInstanceState != null) {
            currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_test_word_native, container, false);
        cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);

        tvAnswer1 = (TextView) fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 = (TextView) fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 = (TextView) fragment.findViewById(R.id.tv_answer3);
        tvAnswer4 = (TextView) fragment.findViewById(R.id.tv_answer4);
        tvLanguage = (TextView) fragment.findViewById(R.id.tvLanguage);

        // Replays the correct entry's audio as often as the learner likes; this tap is never
        // scored.
        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                playSound(currenPhraseEntry.getMp3());
            }
        });
        // Here the TextViews themselves are clickable, so onClick matches the tv_answer ids.
        tvAnswer1.setOnClickListener(this);
        tvAnswer2.setOnClickListener(this);
        tvAnswer3.setOnClickListener(this);
        tvAnswer4.setOnClickListener(this);

        initQuestion();
        return fragment;
    }

    public void initQuestion() {
        if (!isAdded()) return;

        // The prompt is the learning-language text, while the choices are native-language texts.
        tvLanguage.setText(currenPhraseEntry.getLanguageLearning());
        tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);

        // Position of the correct answer among the four choices
        int random = Util.random(0, 3);
        // Same placement rule as the image card: for random 3 the slots read ran2, ran3, ran4,
        // correct.
        switch (random) {
            case 0:
                tvAnswer1.setText(currenPhraseEntry.getLanguageNative());
                tvAnswer2.setText(ran2Entry.getLanguageNative());
                tvAnswer3.setText(ran3Entry.getLanguageNative());
                tvAnswer4.setText(ran4Entry.getLanguageNative());
                break;
            case 1:
                tvAnswer1.setText(ran2Entry.getLanguageNative());
                tvAnswer2.setText(currenPhraseEntry.getLanguageNative());
                tvAnswer3.setText(ran3Entry.getLanguageNative());
                tvAnswer4.setText(ran4Entry.getLanguageNative());
                break;
            case 2:
                tvAnswer1.setText(ran2Entry.getLanguageNative());
                tvAnswer2.setText(ran3Entry.getLanguageNative());
                tvAnswer3.setText(currenPhraseEntry.getLanguageNative());
                tvAnswer4.setText(ran4Entry.getLanguageNative());
                break;

            case 3:
                tvAnswer1.setText(ran2Entry.getLanguageNative());
                tvAnswer2.setText(ran3Entry.getLanguageNative());
                tvAnswer3.setText(ran4Entry.getLanguageNative());
                tvAnswer4.setText(currenPhraseEntry.getLanguageNative());
                break;

        }

    }


    @Override
    public void onClick(View view) {

        if (!isAdded()) return;

        // Choices are judged by their native text, so a distractor sharing the correct translation
        // also scores as correct.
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
     * Returns true only when answer equals the correct entry's native text; the casts require the
     * host to be a TestActivity.
     */
    private boolean next(String answer) {
        if (!isAdded()) return false;

        // Null is treated as wrong and still advances, but unlike the wrong-text path it reports
        // no score to the activity.
        if (answer == null) {
            playincorrect();
            initNewQuestion();
            return false;
        }
        // A wrong tap before the correct one reports NUM_SCORE_INCORRECT and leaves the question
        // open for another try, scoring each such tap.
        if (!answer.equals(currenPhraseEntry.getLanguageNative())) {
            // Once answered correctly the question is closed, so a wrong tap costs nothing.
            if (isCorrect) return false;
            playincorrect();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            return false;
        }

        // Only the first correct tap scores, plays the word and starts the delayed advance.
        if (!isCorrect) {
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
            playCorrect();
            initNewQuestion();
        }

        isCorrect = true;


        return true;
    }

    private void initNewQuestion() {
        // Slot 4 is highlighted without a check when slots 1 to 3 do not match.
        if (tvAnswer1.getText().equals(currenPhraseEntry.getLanguageNative())) {
            tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer2.getText().equals(currenPhraseEntry.getLanguageNative())) {
            tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer3.getText().equals(currenPhraseEntry.getLanguageNative())) {
            tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        } else {
            tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
        }

        // The Handler is created on the thread calling this method, the UI thread when reached
        // from onClick, so nextQuestion runs there after 2000 ms. The isAdded check skips the
        // advance if the fragment was detached during the wait.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    ((TestActivity) getActivity()).nextQuestion();
                }

            }
        }, 2 * 1000);

    }
}
