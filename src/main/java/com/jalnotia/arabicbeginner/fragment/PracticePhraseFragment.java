/*
 * Practice page for one entry, showing its learning text and image, a five-star rating, a
 * play-sound button and a favorite toggle. The entry arrives as a Serializable argument, is
 * restored from saved state after recreation, and is saved again in onSaveInstanceState under the
 * same key. The play button passes the entry's audio name to the inherited playSound. The favorite
 * icon flips the entry's remind flag, adds or removes the entry in BookMarkDB, and then redraws
 * the icon.
 */
package com.jalnotia.arabicbeginner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.jalnotia.arabicbeginner.HomeActivity;
import com.jalnotia.arabicbeginner.R;
import com.jalnotia.arabicbeginner.common.Def;
import com.jalnotia.arabicbeginner.common.DefMessage;
import com.jalnotia.arabicbeginner.database.BookMarkDB;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;
import com.jalnotia.arabicbeginner.fragment.test.BaseTestFragment;

public class PracticePhraseFragment extends BaseTestFragment {

	private TextView tvLanguageLearning ;

	private View fragment;
	private GeneralEntry phraseEntry;
	
	private CircleButton cbPlaySound ;
	private ImageView imgWord ;
	private ImageView imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;
	private ImageView imgFav;
	
	public static PracticePhraseFragment newInstance(GeneralEntry phraseEntry) {
		PracticePhraseFragment fragment = new PracticePhraseFragment();
        Bundle args = new Bundle();
        args.putSerializable(DefMessage.EXTRA_PHRASE_ENTRY, phraseEntry);
        fragment.setArguments(args);
        return fragment;
    }
	
    public PracticePhraseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
        	phraseEntry = (GeneralEntry) bundle.getSerializable(DefMessage.EXTRA_PHRASE_ENTRY);
        }
        // Saved state is read after the arguments, so a restored entry, including any favorite
        // change made before recreation, takes precedence over the original argument.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    	
        fragment = inflater.inflate(R.layout.fragment_practice_phrase, container, false);        
        
        tvLanguageLearning = (TextView)fragment.findViewById(R.id.tvenglish);   
        cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
        imgFav =  (ImageView) fragment.findViewById(R.id.img_fav);
        imgWord = (ImageView) fragment.findViewById(R.id.img_word1);
        imgStar1 = (ImageView) fragment.findViewById(R.id.img_star1);
		imgStar2 = (ImageView) fragment.findViewById(R.id.img_star2);
		imgStar3 = (ImageView) fragment.findViewById(R.id.img_star3);
		imgStar4 = (ImageView) fragment.findViewById(R.id.img_star4);
		imgStar5 = (ImageView) fragment.findViewById(R.id.img_star5);
        
        
        // phraseEntry must be set by now, from the arguments or from saved state, or this line
        // throws a NullPointerException.
        tvLanguageLearning.setText(phraseEntry.getLanguageLearning());        
        // Any failure while loading the image is ignored, leaving the image view unchanged.
        try {
        	HomeActivity.mDisplayImage(Def.getUrlImage(getActivity(), phraseEntry.getImage()), imgWord);
		} catch (Exception e) {
		}
        
        updateStar(phraseEntry.getStar());
        updateRemindUI();
        
		 cbPlaySound.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				playSound(phraseEntry.getMp3());
			}
		});
		 imgFav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				addFav();
			}
		});
        return fragment;
    }
    
    
	public void updateStar(int star) {
		// Values 1 to 5 light that many stars from the left; for example, 3 turns on stars 1 to 3
		// and leaves 4 and 5 off. Any other value, including 0, a negative number or anything
		// above 5, shows all five stars off.
		switch (star) {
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
	
    private void addFav() {
		BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
		// The flag is changed before the database call so the stored entry carries the new state;
		// the toast and the icon then follow that flag.
		if (phraseEntry.isRemind()) {
			phraseEntry.setRemind(false);
			bookMarkDB.removeRemindEntry(phraseEntry);
			Toast.makeText(getActivity(), R.string.delete_remind, Toast.LENGTH_LONG).show();
		} else {
			phraseEntry.setRemind(true);
			bookMarkDB.addBookmarkEntry(phraseEntry);
			Toast.makeText(getActivity(), R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
		}
		updateRemindUI();

	}    
    private void updateRemindUI() {
		// Reads only the entry's in-memory flag, which is why it is called both on creation and
		// after each toggle.
		if (phraseEntry.isRemind()) {
			imgFav.setImageResource(R.drawable.ic_favorate_on);
		} else {
			imgFav.setImageResource(R.drawable.ic_favorate_off);
		}
	}
}
