/*
 * Runs one four-choice quiz card. Each choice shows a learning-language word with its picture, and
 * the learner taps the card that matches the prompt. The correct entry and three distractors
 * arrive through newInstance's arguments, and saved state restores them when the fragment is
 * recreated. Once onCreateView has bound the views, initQuestion lays the entries out. Taps go
 * through onClick to next, which scores them against the correct entry's text via the hosting
 * TestActivity; a correct tap highlights the right card and, two seconds later, asks the activity
 * for the next question through a Timer and a Handler.
 */
package com.jalnotia.arabicbeginner.fragment.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class TestWordImageFragment extends BaseTestFragment implements View.OnClickListener {
    /**
     * The entry the learner must pick; its learning-language text is both the prompt and the key
     * that next and initNewQuestion compare against.
     */
    private GeneralEntry currenPhraseEntry;
    /**
     * Distractor entries; initQuestion fills the three slots not taken by the correct entry with
     * these, in this order.
     */
    private GeneralEntry ran2Entry;
    private GeneralEntry ran3Entry;
    private GeneralEntry ran4Entry;

    private TextView tvAnswer1;
    private TextView tvAnswer2;
    private TextView tvAnswer3;
    private TextView tvAnswer4;

    private ImageView imgAnswer1;
    private ImageView imgAnswer2;
    private ImageView imgAnswer3;
    private ImageView imgAnswer4;

    private LinearLayout lnAnswer1;
    private LinearLayout lnAnswer2;
    private LinearLayout lnAnswer3;
    private LinearLayout lnAnswer4;

    private TextView tvLanguage;
    private View fragment;

    /**
     * Set by the first correct tap and never reset here; while true, further taps neither score
     * nor schedule another advance. It is not written to the saved state, so a recreated fragment
     * starts with the question open again.
     */
    boolean isCorrect = false;

    /**
     * Packs the correct entry and the three distractors into the arguments bundle, so they survive
     * the framework recreating the fragment; putSerializable requires GeneralEntry to be
     * Serializable.
     */
    public static TestWordImageFragment newInstance(GeneralEntry currenPhraseEntry, GeneralEntry ran2Entry, GeneralEntry ran3Entry, GeneralEntry ran4Entry) {
        TestWordImageFragment fragment = new TestWordImageFragment();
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
        // Arguments supply the initial entries; a saved state, when present, overwrites them
        // below, so after recreation the values from onSaveInstanceState win.
        Bundle bundle = getArguments();
        if (bundle != null) {
            currenPhraseEntry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }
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
        // Every view is bound before initQuestion runs at the end of this method, because
        // initQuestion writes into all of them.
        fragment = inflater.inflate(R.layout.fragment_test_word_image, container, false);

        tvAnswer1 = (TextView) fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 = (TextView) fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 = (TextView) fragment.findViewById(R.id.tv_answer3);
        tvAnswer4 = (TextView) fragment.findViewById(R.id.tv_answer4);

        imgAnswer1 = (ImageView) fragment.findViewById(R.id.img_word1);
        imgAnswer2 = (ImageView) fragment.findViewById(R.id.img_word2);
        imgAnswer3 = (ImageView) fragment.findViewById(R.id.img_word3);
        imgAnswer4 = (ImageView) fragment.findViewById(R.id.img_word4);

        lnAnswer1 = (LinearLayout) fragment.findViewById(R.id.ln_answer1);
        lnAnswer2 = (LinearLayout) fragment.findViewById(R.id.ln_answer2);
        lnAnswer3 = (LinearLayout) fragment.findViewById(R.id.ln_answer3);
        lnAnswer4 = (LinearLayout) fragment.findViewById(R.id.ln_answer4);


        tvLanguage = (TextView) fragment.findViewById(R.id.tvLanguage);

        // Listeners go on the whole card layouts, so onClick receives the ln_answer ids, not the
        // text ids.
        lnAnswer1.setOnClickListener(this);
        lnAnswer2.setOnClickListener(this);
        lnAnswer3.setOnClickListener(this);
        lnAnswer4.setOnClickListener(this);

        initQuestion();
        return fragment;
    }

    public void initQuestion() {

        if (!isAdded()) return;

        // The prompt shows the same learning-language text that one of the answer cards will
        // carry.
        tvLanguage.setText(currenPhraseEntry.getLanguageLearning());
        // Resetting the backgrounds clears any correct-answer highlight that initNewQuestion left
        // on these views.
        lnAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer_no_line);
        lnAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer_no_line);
        lnAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer_no_line);
        lnAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer_no_line);

        // Position of the correct answer among the four choices
        int random = Util.random(0, 3);
        // The correct entry goes into the chosen slot, and ran2, ran3 and ran4 fill the remaining
        // slots in that order. For example, random 2 gives slots 1 to 4 as ran2, ran3, correct,
        // ran4. A fresh roll happens on every onCreateView, so the slot can move after recreation.
        switch (random) {
            case 0:
                tvAnswer1.setText(currenPhraseEntry.getLanguageLearning());
                tvAnswer2.setText(ran2Entry.getLanguageLearning());
                tvAnswer3.setText(ran3Entry.getLanguageLearning());
                tvAnswer4.setText(ran4Entry.getLanguageLearning());

                // Texts are set before the images, so if an image call throws, the empty catch
                // leaves the later images of this block unloaded while all four texts still show.
                try {
                    HomeActivity.mDisplayImage(Def.getUrlImage(getActivity(), currenPhraseEntry.getImage()), imgAnswer1);
                    HomeActivity.mDisplayImage(Def.getUrlImage(getActivity(), ran2Entry.getImage()), imgAnswer2);
                    HomeActivity.mDisplayImage(Def.getUrlImage(getActivity(), ran3Entry.getImage()), imgAnswer3);
                    HomeActivity.mDisplayImage(Def.getUrlImage(getActivity(), ran4Entry.getImage()), imgAnswer4);
                } catch (Exception e) {

                }
                break;
            case 1:
                tvAnswer1.setText(ran2Entry.getLanguageLearning());
                tvAnswer2.setText(currenPhraseEntry.getLanguageLearning());
                tvAnswer3.setText(ran3Entry.getLanguageLearning());
                tvAnswer4.setText(ran4Entry.getLanguageLearning());

                try {
                    HomeActivity.mDisplayImage(Def.getUrlImage(getActivity(), ran2Entry.getImage()), imgAnswer1);
                    HomeActivity.mDisplayImage(Def.getUrlImage(getActivity(), currenPhraseEntry.getImage()), imgAnswer2);
                    HomeActivity.mDisplayImage(Def.getUrlImage(getActivity(), ran3Entry.getImage()), imgAnswer3);
                    HomeActivity.mDisplayImage(Def.getUrlImage(getActivity(), ran4Entry.getImage()), imgAnswer4);
                } catch (Exception e) {

                }
                break;
            case 2:
                tvAnswer1.setText(ran2Entry.getLanguageLearning());
                tvAnswer2.setText(ran3Entry.getLanguageLearning());
                tvAnswer3.setText(currenPhraseEntry.getLanguageLearning());
                tvAnswer4.setText(ran4Entry.getLanguageLearning());

                try {
                    HomeActivity.mDisplayImage(Def.getUrlImage(getActivity(), ran2Entry.getImage()), imgAnswer1);
                    HomeActivity.mDisplayImage(Def.getUrlImage(getActivity(), ran3Entry.getImage()), imgAnswer2);
                    HomeActivity.mDisplayImage(Def.getUrlImage(getActivity(), currenPhraseEntry.getImage()), imgAnswer3);
                    HomeActivity.mDisplayImage(Def.getUrlImage(getActivity(), ran4Entry.getImage()), imgAnswer4);
                } catch (Exception e) {

                }
                break;

            case 3:
                tvAnswer1.setText(ran2Entry.getLanguageLearning());
                tvAnswer2.setText(ran3Entry.getLanguageLearning());
                tvAnswer3.setText(ran4Entry.getLanguageLearning());
                tvAnswer4.setText(currenPhraseEntry.getLanguageLearning());

                try {
                    HomeActivity.mDisplayImage(Def.getUrlImage(getActivity(), ran2Entry.getImage()), imgAnswer1);
                    HomeActivity.mDisplayImage(Def.getUrlImage(getActivity(), ran3Entry.getImage()), imgAnswer2);
                    HomeActivity.mDisplayImage(Def.getUrlImage(getActivity(), ran4Entry.getImage()), imgAnswer3);
                    HomeActivity.mDisplayImage(Def.getUrlImage(getActivity(), currenPhraseEntry.getImage()), imgAnswer4);
                } catch (Exception e) {

                }
                break;
        }

    }

    @Override
    public void onClick(View view) {

        if (!isAdded()) return;

        // Each card's displayed text is passed on, so answers are judged by text, not by which
        // entry fills the slot; a distractor whose text equals the correct one scores as correct.
        switch (view.getId()) {
            case R.id.ln_answer1:
                next(tvAnswer1.getText().toString());
                break;
            case R.id.ln_answer2:
                next(tvAnswer2.getText().toString());
                break;
            case R.id.ln_answer3:
                next(tvAnswer3.getText().toString());
                break;
            case R.id.ln_answer4:
                next(tvAnswer4.getText().toString());
                break;

        }
    }

    /**
     * Returns true only when answer equals the correct entry's learning-language text. The casts
     * require the host activity to be a TestActivity.
     */
    private boolean next(String answer) {

        if (!isAdded()) return false;

        // A null answer counts as wrong: it reports NUM_SCORE_INCORRECT, then still highlights the
        // correct card and schedules the advance.
        if (answer == null) {
            playincorrect();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            initNewQuestion();
            return false;
        }
        // A wrong tap before the correct one plays the error sound and reports
        // NUM_SCORE_INCORRECT, but leaves the question open, so each further wrong tap is scored
        // again.
        if (!answer.equals(currenPhraseEntry.getLanguageLearning())) {
            // Once answered correctly the question is closed, so a wrong tap costs nothing.
            if (isCorrect) return false;
            playincorrect();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            return false;
        }

        // Only the first correct tap scores, plays the word's sound and starts the delayed
        // advance; a repeated correct tap returns true with no effect.
        if (!isCorrect) {
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
            playCorrect();
            initNewQuestion();
        }

        isCorrect = true;


        return true;
    }

    private void initNewQuestion() {

        // Finds the correct card by comparing texts; slots 1 to 3 are checked, and slot 4 is taken
        // without a check as the only place left.
        if (tvAnswer1.getText().equals(currenPhraseEntry.getLanguageLearning())) {
            lnAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer2.getText().equals(currenPhraseEntry.getLanguageLearning())) {
            lnAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer3.getText().equals(currenPhraseEntry.getLanguageLearning())) {
            lnAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        } else {
            lnAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
        }

        // A Timer runs its task on its own background thread, so the task only messages the
        // handler instead of touching the activity. Cancelling the timer after its single run,
        // 2000 ms later, ends that thread.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                handlernextQuestion.sendEmptyMessage(0);
                t.cancel();
            }
        }, 2 * 1000);
    }

    /**
     * Built when the fragment is constructed, so it uses that thread's looper, normally the main
     * thread, where nextQuestion is then called. The isAdded check skips the advance if the
     * fragment was detached during the two-second wait.
     */
    Handler handlernextQuestion = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            if (isAdded()) {
                ((TestActivity) getActivity()).nextQuestion();
            }

            return false;
        }
    });

    /**
     * Overrides the base feedback so a correct answer plays the word's own audio.
     */
    @Override
    public void playCorrect() {
        playSound(currenPhraseEntry.getMp3());
    }
}
