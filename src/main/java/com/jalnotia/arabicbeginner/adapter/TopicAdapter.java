/*
 * Adapter that shows topics as rows, each with the learning-language title, optional native text,
 * an image and a progress bar set from the entry's percent. A topic's title is drawn in the main
 * colour only when it is the first topic or the previous topic's score has reached its goal score;
 * otherwise it is grey. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.jalnotia.arabicbeginner.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.arabicbeginner.HomeActivity;
import com.jalnotia.arabicbeginner.R;
import com.jalnotia.arabicbeginner.common.Def;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;
import com.daimajia.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;

public class TopicAdapter extends BaseAdapter  { 
	public Resources res;

	Context mContext;

	ArrayList<GeneralEntry> entries = new ArrayList<GeneralEntry>();

	public TopicAdapter(Context context, ArrayList<GeneralEntry> mEntry) {
		mContext = context; 
		entries = mEntry;   
	}

	public ArrayList<GeneralEntry> getData() {
		return entries;
	}

	/**
	 * Replaces the list without notifying; the caller must call notifyDataSetChanged for the view
	 * to redraw.
	 */
	public void setData(ArrayList<GeneralEntry> entries) {
		this.entries = entries;
	}

	public int getCount() {
		return entries.size();
	}

	public Object getItem(int position) {
		 
		 return entries.get(position);
	}

	public long getItemId(int position) {
		// Row ids come from the entry's own id, not from its position.
		return entries.get(position).getId();
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {

		 
		ViewHolder holder ;
		// A new row is inflated only when there is none to recycle; the holder keeps its child
		// views so recycled rows skip findViewById.
		if (convertView == null) { 
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.item_topic, null);
			holder = new ViewHolder();
			holder.tvtitle = (TextView) convertView.findViewById(R.id.tv_language_learning);
			holder.tvLanguageNative = (TextView) convertView.findViewById(R.id.tv_language_native);
			holder.img = (ImageView) convertView.findViewById(R.id.img_topic);
			holder.numberBar = (NumberProgressBar) convertView.findViewById(R.id.numberbar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GeneralEntry item = entries.get(position);
		
		holder.tvtitle.setText(item.getLanguageLearning());
		holder.numberBar.setProgress(item.getPercent());
		// Rows are recycled, so visibility is set in both branches; an empty native text hides the
		// view. getLanguageNative must not return null here.
		if(item.getLanguageNative().equals("")){
			holder.tvLanguageNative.setVisibility(View.GONE);
		}else{
			holder.tvLanguageNative.setVisibility(View.VISIBLE);
			holder.tvLanguageNative.setText(item.getLanguageNative());
		}
		try { 
			 // Any error while loading the image is ignored so the rest of the row still binds.
			 HomeActivity.mDisplayImage(Def.getUrlImage(mContext,item.getImage()), holder.img);
		} catch (Exception e) { 

		}
		if(position == 0){
			holder.tvtitle.setTextColor(mContext.getResources().getColor(R.color.main_jalnotia));
		}else{
			// a topic stays greyed until the previous one reaches its goal score
			if(position<0|| entries.get(position-1).getScore() < entries.get(position-1).getGoalScore()){
				// For example, a previous topic with score 7 and goal 10 makes this title grey;
				// score 10 with goal 10 gives the main colour.
				holder.tvtitle.setTextColor(mContext.getResources().getColor(R.color.text_grey_400_color));
				
			}else{
				holder.tvtitle.setTextColor(mContext.getResources().getColor(R.color.main_jalnotia));
			}
			
		}
		return convertView;

	}

	
	static class ViewHolder { 
		TextView tvtitle;
		TextView tvLanguageNative;
		ImageView img;
		NumberProgressBar numberBar;
	}

}
