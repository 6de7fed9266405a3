/*
 * Presents one entry to learn: its learned-language text and its image. Its audio plays as soon as
 * the view is built and again when the speaker button is tapped. The next button adds
 * NUM_SCORE_NEXT through the host TestActivity and, after half a second, asks it for the next
 * question through a Handler. The entry comes from the arguments or, after recreation, from saved
 * state.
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

import java.util.Timer;
import java.util.TimerTask;

public class TestLearnWordFragment extends BaseTestFragment {
    private View fragment;
    /**
     * Must be non-null before onCreateView, which reads it without a check.
     */
    private GeneralEntry phraseEntry;
    private ImageView imgStar1;
    private ImageView imgStar2;
    private ImageView imgStar3;
    private ImageView imgStar4;
    private ImageView imgStar5;
    private TextView tvLanguageLearning;
    private ImageView imgWord;
    public TestLearnWordFragment() {
        // Required empty public constructor
    }

    public static TestLearnWordFragment newInstance(GeneralEntry entry) {
        TestLearnWordFragment fragment = new TestLearnWordFragment();
        Bundle args = new Bundle();
        args.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, entry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            phraseEntry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        }
        // Saved state overrides the arguments.
        if(savedInstanceState != null){
            phraseEntry= (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
        super.onSaveInstanceState(outState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment = inflater.inflate(R.layout.fragment_test_learn_word, container, false);
        tvLanguageLearning = (TextView) fragment.findViewById(R.id.tvenglish);
        imgWord = (ImageView) fragment.findViewById(R.id.img_word1);
        imgStar1 = (ImageView) fragment.findViewById(R.id.img_star1);
        imgStar2 = (ImageView) fragment.findViewById(R.id.img_star2);
        imgStar3 = (ImageView) fragment.findViewById(R.id.img_star3);
        imgStar4 = (ImageView) fragment.findViewById(R.id.img_star4);
        imgStar5 = (ImageView) fragment.findViewById(R.id.img_star5);
        tvLanguageLearning.setText(phraseEntry.getLanguageLearning());
        // Image loading errors are ignored, which leaves the image view empty.
        try {
            HomeActivity.mDisplayImage(Def.getUrlImage(getActivity(), phraseEntry.getImage()), imgWord);
        } catch (Exception e) {
        }
        // Plays through the host's listener; nothing sounds if no listener was set.
        playSound(phraseEntry.getMp3());
        fragment.findViewById(R.id.ic_speak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound(phraseEntry.getMp3());
            }
        });
        fragment.findViewById(R.id.cb_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled on the first tap so that repeated taps during the delay cannot add the
                // score or advance more than once.
                fragment.findViewById(R.id.cb_next).setClickable(false);
                ((TestActivity)getActivity()).updateScore(Def.NUM_SCORE_NEXT);
                // The Timer thread only posts a message; nextQuestion runs in handlernext.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        handlernext.sendEmptyMessage(0);
                        timer.cancel();
                    }
                }, 500);
            }
        });
        return fragment;
    }

    /**
     * The isAdded check skips advancing if the fragment was removed during the half-second wait.
     * The cast assumes the host is TestActivity.
     */
    Handler handlernext = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(isAdded()) {
                ((TestActivity) getActivity()).nextQuestion();
            }
            return false;
        }
    });
}
