/*
 * Binds each word entry to a grid cell showing its learning and native text, an image, zero to
 * five stars and a favourite icon that toggles the word's reminder flag in BookMarkDB. entries is
 * the list currently shown, while lstfilter holds the list given to the constructor; the Filter
 * searches lstfilter and swaps the matches into entries. posReminder marks one position whose
 * title is drawn in red. One MediaPlayer plays asset audio, and startSpeaking opens the practice
 * screen on the current list.
 */
package com.jalnotia.arabicbeginner.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.arabicbeginner.HomeActivity;
import com.jalnotia.arabicbeginner.PracticePhraseActivity;
import com.jalnotia.arabicbeginner.R;
import com.jalnotia.arabicbeginner.common.Def;
import com.jalnotia.arabicbeginner.common.DefMessage;
import com.jalnotia.arabicbeginner.database.BookMarkDB;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;

import java.util.ArrayList;
import java.util.Locale;

public class WordAdapter extends BaseAdapter implements Filterable{
	public Resources res;

	Context mContext;

	ArrayList<GeneralEntry> entries ;
	
	public WordAdapter(Context context, ArrayList<GeneralEntry> mEntry) {
		mContext = context;
		entries = mEntry;
		// lstfilter keeps the constructor's list as the search source; setData changes only
		// entries, so later searches still run over this list.
		lstfilter = mEntry;
	}
  
	public ArrayList<GeneralEntry> getEntries() {
		return entries;
	}
	
	public ArrayList<GeneralEntry> getData() {
		return entries;
	}

	public void setData(ArrayList<GeneralEntry> entries) {
		// Does not notify the view or touch the search source; the calls in TopicDetailActivity
		// follow it with notifyDataSetChanged.
		this.entries = entries;
	}
/**
 * Position of the row whose title getView draws in red; -1 matches no row.
 */
int posReminder = -1;
public int getPosReminder() {
	return posReminder;
}


public void setPosReminder(int posReminder) {
	this.posReminder = posReminder;
}
public void setIndexCurrent(int index){
	this.indexCurrent = index; 
}
int indexCurrent = -1;

	/**
	 * Counts entries, so while a search is active only the matches are counted.
	 */
	public int getCount() {
		return entries.size();
	}

	public Object getItem(int position) {
		 
		 return entries.get(position);
	}

	public long getItemId(int position) {
		return entries.get(position).getId();
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) { 
		ViewHolder holder ;
		if (convertView == null) { 
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.item_word, null);
			holder = new ViewHolder();
			holder.tvLanguageLearning = (TextView) convertView.findViewById(R.id.tvkorean);
			holder.tvLanguageNative = (TextView) convertView.findViewById(R.id.tv_language_native);
			holder.imgWord = (ImageView) convertView.findViewById(R.id.img_word);
			holder.img_fav = (ImageView) convertView.findViewById(R.id.img_fav);
			holder.lnStar = (LinearLayout) convertView.findViewById(R.id.ln_star);
			holder.imgStar1 = (ImageView) convertView.findViewById(R.id.img_star1);
			holder.imgStar2 = (ImageView) convertView.findViewById(R.id.img_star2);
			holder.imgStar3 = (ImageView) convertView.findViewById(R.id.img_star3);
			holder.imgStar4 = (ImageView) convertView.findViewById(R.id.img_star4);
			holder.imgStar5 = (ImageView) convertView.findViewById(R.id.img_star5);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Position indexes entries, which after a search holds only the matching words.
		final GeneralEntry item = entries.get(position);
		
		holder.tvLanguageLearning.setText(item.getLanguageLearning());
		// Recycled cells need both branches; an empty native text hides that view.
		if(item.getLanguageNative().equals("")){
			holder.tvLanguageNative.setVisibility(View.GONE);
		}else{
			holder.tvLanguageNative.setVisibility(View.VISIBLE);
			holder.tvLanguageNative.setText(item.getLanguageNative());
		}
		// Every other row gets the main colour back, since a recycled cell may still be red.
		if(position == posReminder){
			holder.tvLanguageLearning.setTextColor(mContext.getResources().getColor(R.color.red_500_color));
		}else{
			holder.tvLanguageLearning.setTextColor(mContext.getResources().getColor(R.color.main_jalnotia));
		}
		try{
			// Image errors are swallowed so a missing image does not stop the cell from binding.
			HomeActivity.mDisplayImage(Def.getUrlImage(mContext,item.getImage()), holder.imgWord);
		}catch(Exception ex){
			
		}
		
		// Each case sets all five stars because the cell may be recycled. A count of 3 lights
		// stars one to three, and any value outside 1 to 5, including 0, shows all of them off.
		switch (item.getStar()) {
		case 1:
			holder.imgStar1.setImageResource(R.drawable.ic_star_on);
			holder.imgStar2.setImageResource(R.drawable.ic_star_off);
			holder.imgStar3.setImageResource(R.drawable.ic_star_off);
			holder.imgStar4.setImageResource(R.drawable.ic_star_off);
			holder.imgStar5.setImageResource(R.drawable.ic_star_off);
			break;

		case 2:
			holder.imgStar1.setImageResource(R.drawable.ic_star_on);
			holder.imgStar2.setImageResource(R.drawable.ic_star_on);
			holder.imgStar3.setImageResource(R.drawable.ic_star_off);
			holder.imgStar4.setImageResource(R.drawable.ic_star_off);
			holder.imgStar5.setImageResource(R.drawable.ic_star_off);
			
			break;
		case 3:
			holder.imgStar1.setImageResource(R.drawable.ic_star_on);
			holder.imgStar2.setImageResource(R.drawable.ic_star_on);
			holder.imgStar3.setImageResource(R.drawable.ic_star_on);
			holder.imgStar4.setImageResource(R.drawable.ic_star_off);
			holder.imgStar5.setImageResource(R.drawable.ic_star_off);
			break;
		case 4:
			holder.imgStar1.setImageResource(R.drawable.ic_star_on);
			holder.imgStar2.setImageResource(R.drawable.ic_star_on);
			holder.imgStar3.setImageResource(R.drawable.ic_star_on);
			holder.imgStar4.setImageResource(R.drawable.ic_star_on);
			holder.imgStar5.setImageResource(R.drawable.ic_star_off);
			break;
		case 5:
			holder.imgStar1.setImageResource(R.drawable.ic_star_on);
			holder.imgStar2.setImageResource(R.drawable.ic_star_on);
			holder.imgStar3.setImageResource(R.drawable.ic_star_on);
			holder.imgStar4.setImageResource(R.drawable.ic_star_on);
			holder.imgStar5.setImageResource(R.drawable.ic_star_on);
			break;

		default:
			holder.imgStar1.setImageResource(R.drawable.ic_star_off);
			holder.imgStar2.setImageResource(R.drawable.ic_star_off);
			holder.imgStar3.setImageResource(R.drawable.ic_star_off);
			holder.imgStar4.setImageResource(R.drawable.ic_star_off);
			holder.imgStar5.setImageResource(R.drawable.ic_star_off);
			break;
		}
		final ViewHolder view = holder;
		// The listener is replaced on each bind so a recycled cell toggles the word at its new
		// position, not the old one.
		holder.img_fav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addFav(view.img_fav,position);

			}
		});
		updateRemindUI(holder.img_fav,position); 
		return convertView;

	}

	
static class ViewHolder {  
		TextView tvLanguageLearning;
		TextView tvLanguageNative;
		ImageView imgWord;
		ImageView img_fav;
		LinearLayout lnStar;
		ImageView imgStar1;
		ImageView imgStar2;
		ImageView imgStar3;
		ImageView imgStar4;
		ImageView imgStar5;
	}



	//search
	 private ArrayList<GeneralEntry> lstfilter ;
	/**
	 * One filter instance is shared by all calls to getFilter.
	 */
	PhraseFilter phrasefilter = new PhraseFilter();
	@Override
	public Filter getFilter() {
		return phrasefilter;
	}
	
	// filter phrases in search
		private class PhraseFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) { 
				// Runs on a worker thread under the Filter contract, and constraint must not be
				// null. Both sides are lowercased with the default locale, so matching ignores
				// case.
				String filterString = constraint.toString().toLowerCase(
						Locale.getDefault());
				FilterResults results = new FilterResults();

				// Create a new list to filter results into.
				ArrayList<GeneralEntry> filterList = new ArrayList<GeneralEntry>();
				String temp = "";
				// Search the current list contents for any values which contain
				// the filtered text, if so add them to the filtered list.
				for (int i = 0; i < lstfilter.size(); i++) {
					// Learning and native text are joined with a space, so a query can span both.
					// For example, learning Marhaba and native Hello give marhaba hello, which
					// contains both lo and a h. An empty query is contained in every string and
					// keeps all words.
					temp = (lstfilter.get(i).getLanguageLearning() +" "
							+ lstfilter.get(i).getLanguageNative())
							.toLowerCase(Locale.getDefault());
					if (temp.contains(filterString)) {
						filterList.add(lstfilter.get(i));
					}
				}

				// Update results with the newly filtered list, and the filtered
				// list's size.
				results.count = filterList.size();
				results.values = filterList;

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Runs on the main thread. The matches replace entries, so getCount, getView and
				// addFav all work on the filtered list until the next filter or setData.
				entries = (ArrayList<GeneralEntry>) results.values;
				notifyDataSetChanged();
			}

		}

		/**
		 * Sets the icon from the entry's reminder flag on every call, which also resets recycled
		 * cells.
		 */
		private void updateRemindUI(ImageView img,int position){
			if(entries.get(position).isRemind()){
				img.setImageResource(R.drawable.ic_favorate_on);
			}else{
				img.setImageResource(R.drawable.ic_favorate_off);
			}
		}
		/**
		 * Flips the reminder flag on the shown entry and mirrors it in BookMarkDB:
		 * removeRemindEntry when clearing it, addBookmarkEntry when setting it. Only the tapped
		 * icon is redrawn; the grid is not re-notified.
		 */
		private void addFav(ImageView img,int position){
			BookMarkDB db = new BookMarkDB(mContext);
			if(entries.get(position).isRemind()){ 
				entries.get(position).setRemind(false);
				db.removeRemindEntry(entries.get(position));
				Toast.makeText(mContext, R.string.delete_remind, Toast.LENGTH_LONG).show();
			}else{
				entries.get(position).setRemind(true);
				db.addBookmarkEntry(entries.get(position));
				Toast.makeText(mContext, R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
			}
			updateRemindUI(img, position);
		}
		
		 

		// ///play speaking from assets

		MediaPlayer mp;

		protected boolean playSoundFromAsset(String fileName) {

			// A used player is reset to idle and reused; the first call creates one.
			if (mp != null) {
				mp.reset();
			} else {
				mp = new MediaPlayer();
			}

			try {
				if (mp.isPlaying()) {
					mp.stop();
					mp.release();
					mp = new MediaPlayer();
				}
				AssetFileDescriptor assetFileDescriptor = mContext.getAssets()
						.openFd(fileName);// get AssetFileDescriptor of the track
				// The start offset and length are passed because the descriptor may cover a larger
				// file, with the asset at an offset inside it.
				mp.setDataSource(assetFileDescriptor.getFileDescriptor(),
						assetFileDescriptor.getStartOffset(),
						assetFileDescriptor.getLength());// give it to media
															// player
				assetFileDescriptor.close();// close
				mp.prepare();
				mp.setVolume(1f, 1f);
				mp.setLooping(false);
				mp.start();
				return true;
			} catch (Exception e) {
				return false;
			}

		}
		/**
		 * Sends the whole current entries list, filtered if a search is active, with the selected
		 * position, which must index that same list.
		 */
		protected void startSpeaking(int selectedPosition) { 
			Intent intent  = new Intent(mContext, PracticePhraseActivity.class);
			intent.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA,entries); 
			intent.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, selectedPosition);
			mContext.startActivity(intent);
			

		}
	 
}
