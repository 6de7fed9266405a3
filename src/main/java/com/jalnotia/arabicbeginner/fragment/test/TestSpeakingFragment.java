/*
 * Displays one speaking question: the learning-language text of a single entry, its image and a
 * row of five stars. The entry arrives through newInstance arguments, and saved state is preferred
 * over them when the fragment is recreated. onCreateView fills the text and image and wires a skip
 * button that calls skipQuestion on the hosting TestActivity. updateStar sets the star row from a
 * count and relies on the views bound in onCreateView.
 */
package com.jalnotia.arabicbeginner.fragment.test;

import android.os.Bundle;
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

public class TestSpeakingFragment extends BaseTestFragment {

    private View fragment;
    private ImageView imgWord;
    private ImageView imgStar1;
    private ImageView imgStar2;
    private ImageView imgStar3;
    private ImageView imgStar4;
    private ImageView imgStar5;

    private TextView tvLanguageLearning;
    /**
     * Must be non-null by the time onCreateView runs, which reads its text and image name
     * directly.
     */
    private GeneralEntry phraseEntry;

    public TestSpeakingFragment() {
        // Required empty public constructor

    }

    /**
     * Uses the same argument key as the native-word test, and onCreate reads it back.
     */
    public static TestSpeakingFragment newInstance(GeneralEntry phraseEntry) {
        TestSpeakingFragment fragment = new TestSpeakingFragment();
        Bundle args = new Bundle();
        args.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            phraseEntry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        }
        // Saved state overrides the arguments, using the key written in onSaveInstanceState.
        if (savedInstanceState != null) {
            phraseEntry = (GeneralEntry) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment = inflater.inflate(R.layout.fragment_test_speaking, container, false);
        tvLanguageLearning = (TextView) fragment.findViewById(R.id.tvenglish);
        imgStar1 = (ImageView) fragment.findViewById(R.id.img_star1);
        imgStar2 = (ImageView) fragment.findViewById(R.id.img_star2);
        imgStar3 = (ImageView) fragment.findViewById(R.id.img_star3);
        imgStar4 = (ImageView) fragment.findViewById(R.id.img_star4);
        imgStar5 = (ImageView) fragment.findViewById(R.id.img_star5);


        // set image
        imgWord = (ImageView) fragment.findViewById(R.id.img_word1);
        tvLanguageLearning.setText(phraseEntry.getLanguageLearning());
        // Any exception from building the image URL or loading it is caught and dropped, so a
        // missing or bad image leaves imgWord as inflated and the rest of the question still
        // shows.
        try {
            HomeActivity.
                    mDisplayImage(Def.getUrlImage(getActivity(), phraseEntry.getImage()), imgWord);
        } catch (Exception ex) {

        }
        // Skip is forwarded to the activity only while the fragment is attached; the cast requires
        // the host to be TestActivity.
        fragment.findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdded()) {
                    return;
                }
                ((TestActivity) getActivity()).skipQuestion();
            }
        });
        return fragment;
    }

    /**
     * Lights the first n stars for n from 1 to 5 and turns the rest off; for example, 3 sets stars
     * 1 to 3 on and 4 and 5 off. Any other count, including 0, a negative number or more than 5,
     * turns all five off. It must run after onCreateView, because the star fields are null before
     * then.
     */
    public void updateStar(int stars) {
        switch (stars) {
            case 1:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_off);
                imgStar3.setImageResource(R.drawable.ic_star_off);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 2:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_off);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 3:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_on);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 4:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_on);
                imgStar4.setImageResource(R.drawable.ic_star_on);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 5:
                imgStar1.setImageResource(R.drawable.ic_star_on);
                imgStar2.setImageResource(R.drawable.ic_star_on);
                imgStar3.setImageResource(R.drawable.ic_star_on);
                imgStar4.setImageResource(R.drawable.ic_star_on);
                imgStar5.setImageResource(R.drawable.ic_star_on);
                break;
            default:
                imgStar1.setImageResource(R.drawable.ic_star_off);
                imgStar2.setImageResource(R.drawable.ic_star_off);
                imgStar3.setImageResource(R.drawable.ic_star_off);
                imgStar4.setImageResource(R.drawable.ic_star_off);
                imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
        }
    }


}
