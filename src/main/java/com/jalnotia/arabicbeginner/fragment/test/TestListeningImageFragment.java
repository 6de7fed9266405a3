/*
 * Runs one listening question with four picture-and-word answer cards: the correct entry's sound
 * is played, and the learner taps the card that matches it. newInstance packs the correct entry
 * and three distractors into the arguments, and onCreate reads them back, with saved state taking
 * precedence. onCreateView binds the views and calls initQuestion, which puts the correct entry
 * into one of four slots at random. Taps go through onClick to next, which scores through
 * TestActivity.updateScore. A first correct answer calls initNewQuestion, which highlights the
 * right card and, two seconds later, asks TestActivity for the next question through
 * handlernextQuestion.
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

import at.markushi.ui.CircleButton;

import com.jalnotia.arabicbeginner.HomeActivity;
import com.jalnotia.arabicbeginner.R;
import com.jalnotia.arabicbeginner.TestActivity;
import com.jalnotia.arabicbeginner.common.Def;
import com.jalnotia.arabicbeginner.common.DefMessage;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;

import com.jalnotia.arabicbeginner.common.Util;

import java.util.Timer;
import java.util.TimerTask;

public class TestListeningImageFragment extends BaseTestFragment implements View.OnClickListener {
    private View fragment;

    private CircleButton cbPlaySound;

    /**
     * The four cards are numbered 1 to 4 across the text, image and layout fields, and slot n of
     * each group belongs to the same answer.
     */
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

    /**
     * The entry the learner must identify. Its text is what answers are checked against, and its
     * mp3 is what the speaker button plays.
     */
    private GeneralEntry currenPhraseEntry;
    private GeneralEntry ran2Entry;
    private GeneralEntry ran3Entry;
    private GeneralEntry ran4Entry;
    /**
     * Starts false and becomes true on the first correct tap. After that, wrong taps are ignored
     * and further correct taps score nothing. Nothing in this class sets it back to false.
     */
    boolean isCorrect = false;


    /**
     * Entries are passed as Serializable arguments. The system can then rebuild the fragment
     * through the empty constructor, and onCreate still finds them.
     */
    public static TestListeningImageFragment newInstance(GeneralEntry phraseEntry, GeneralEntry ran2Entry, GeneralEntry ran3Entry, GeneralEntry ran4Entry) {

        TestListeningImageFragment fragment = new TestListeningImageFragment();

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
        // Saved state is read after the arguments, so on recreation it overrides them. Both use
        // the same four keys.
        if (savedInstanceState != null) {
            currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
            ran2Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY);
            ran3Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY);
            ran4Entry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same four keys that onCreate reads, so a recreated fragment shows the same
        // entries.
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, currenPhraseEntry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN2_ENTRY, ran2Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN3_ENTRY, ran3Entry);
        outState.putSerializable(DefMessage.EXTRA_PHRASE_RAN4_ENTRY, ran4Entry);
        super.onSaveInstanceState(outState);
    }

    /**
     * The framework uses this empty constructor when it recreates the fragment. Data comes only
     * through the arguments set by newInstance.
     */
    public TestListeningImageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_test_listening_image, container, false);

        cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);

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


        // The speaker button replays the correct entry's sound as often as tapped and never
        // changes the score.
        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(currenPhraseEntry.getMp3());
            }
        });

        // The whole card layout takes the tap, not just its text, and onClick maps the layout id
        // back to that card's TextView.
        lnAnswer1.setOnClickListener(this);
        lnAnswer2.setOnClickListener(this);
        lnAnswer3.setOnClickListener(this);
        lnAnswer4.setOnClickListener(this);


        // initQuestion uses the views bound above, so this call must stay after the findViewById
        // calls.
        initQuestion();

        return fragment;
    }

    public void initQuestion() {

        // Does nothing while the fragment is detached, because the steps below need getActivity
        // and resources.
        if (!isAdded()) {
            return;
        }

        // Resets every card to the neutral background, so a highlight from initNewQuestion does
        // not carry over if initQuestion runs again.
        lnAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer_no_line);
        lnAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer_no_line);
        lnAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer_no_line);
        lnAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer_no_line);

        // Plays the correct entry's sound automatically half a second after the question is set
        // up.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playSound(currenPhraseEntry.getMp3());
            }
        }, 500);

        // Each case puts the correct entry in a different slot: case 0 in slot 1, case 1 in slot
        // 2, and so on. The distractors fill the remaining slots in the order ran2, ran3, ran4. A
        // value outside 0 to 3 matches no case and leaves the cards as they were.
        switch (Util.random(0, 3)) {
            case 0:
                tvAnswer1.setText(currenPhraseEntry.getLanguageLearning());
                tvAnswer2.setText(ran2Entry.getLanguageLearning());
                tvAnswer3.setText(ran3Entry.getLanguageLearning());
                tvAnswer4.setText(ran4Entry.getLanguageLearning());

                // The texts are set before this block, so if building a URL or loading an image
                // throws, the labels still show. The exception is dropped, and any images after
                // the failing call are not loaded.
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
        if (!isAdded()) {
            return;
        }

        // Each layout id forwards the text of its own card's TextView, so the answer is judged by
        // the displayed text, not by which entry was placed there.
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
     * Returns true only for a correct answer. Because matching is by text, a distractor whose text
     * equals the correct entry's would also be accepted. Example: the correct word is in slot 3
     * and the learner taps slot 1, then slot 3. The first tap scores NUM_SCORE_INCORRECT and stays
     * on the question; the second scores NUM_SCORE_CORRECT and starts the two-second move to the
     * next one.
     */
    private boolean next(String tvAnswerCurrent) {
        if (!isAdded()) {
            return false;
        }

        // A null text counts as wrong and also moves on to the next question. An ordinary wrong
        // tap, by contrast, lets the learner try again.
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
        // Only the first correct tap scores and schedules the next question. Later correct taps
        // just return true.
        if (!isCorrect) {
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
            playCorrect();
            initNewQuestion();
        }
        isCorrect = true;
        return true;
    }

    /**
     * Highlights the card that holds the correct text, then schedules the move to the next
     * question. If none of cards 1 to 3 matches, card 4 is highlighted without being checked.
     */
    private void initNewQuestion() {

        if (tvAnswer1.getText().equals(currenPhraseEntry.getLanguageLearning())) {
            lnAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer2.getText().equals(currenPhraseEntry.getLanguageLearning())) {
            lnAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer3.getText().equals(currenPhraseEntry.getLanguageLearning())) {
            lnAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        } else {
            lnAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
        }

        // The Timer runs its task on its own background thread after 2000 ms. The task hands off
        // to handlernextQuestion, so TestActivity is called on the handler's thread, and then
        // cancels the timer so its thread ends.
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
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the fragment. The isAdded check skips the call if the fragment was detached
     * during the two-second wait.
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
