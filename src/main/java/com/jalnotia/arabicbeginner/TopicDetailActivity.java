/*
 * Shows the words of one category in a grid, loaded from the server by category id, and plays each
 * word's cached audio when its cell is tapped. onCreate reads the category from the intent, wires
 * the back, favourite and test buttons, then calls getData. The reply arrives at handler, which
 * fills lstPhrase, builds the WordAdapter and starts downloadAudio. lstPhrase, adapter and the
 * single MediaPlayer mp are shared by the click handlers, the add-all thread and onResume, and
 * they stay null until that first reply. Each resume re-applies bookmarks and saves the category's
 * average star.
 */
package com.jalnotia.arabicbeginner;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.arabicbeginner.adapter.WordAdapter;
import com.jalnotia.arabicbeginner.common.Def;
import com.jalnotia.arabicbeginner.common.Util;
import com.jalnotia.arabicbeginner.controller.ServerDataController;
import com.jalnotia.arabicbeginner.database.BookMarkDB;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;

import eaglecs.lib.base.BaseActivity;
import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilStorage;
import eaglecs.lib.common.UtilToast;
import eaglecs.lib.common.WebserviceMess;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class TopicDetailActivity extends BaseActivity {

	GridView listView;
	ArrayList<GeneralEntry> lstPhrase;
	WordAdapter adapter;
	GeneralEntry categoryEntry = new GeneralEntry();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.changeSystemStatusBar(R.color.main_jalnotia_status_bar, this);
		 // Makes the hardware volume keys change media volume while this screen is in front, which
		 // is the stream the word audio plays on.
		 this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_topic_detail);
		// The caller must put a GeneralEntry under EXTRA_CATEFORY_ENTRY; without it categoryEntry
		// is null and the next line throws.
		categoryEntry = (GeneralEntry) getIntent().getSerializableExtra(Def.EXTRA_CATEFORY_ENTRY);
		((TextView)findViewById(R.id.tv_title)).setText(categoryEntry.getLanguageLearning());
		listView = (GridView) findViewById(R.id.gridview_category);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes lstPhrase directly, the same list the adapter was built from;
				// cells exist only after the reply has set it.
				playSoundSd(lstPhrase.get(position).getMp3());
				
			}
		});

		findViewById(R.id.img_back).setVisibility(View.VISIBLE);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();

			}
		});
		findViewById(R.id.img_favorite).setVisibility(View.VISIBLE);
		findViewById(R.id.img_favorite).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showMessageAddFav();

			}
		});
		findViewById(R.id.img_test).setVisibility(View.VISIBLE);
		findViewById(R.id.img_test).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(TopicDetailActivity.this , TestActivity.class);
				// The test screen gets the same category entry this screen was opened with.
				i.putExtra(Def.EXTRA_CATEFORY_ENTRY, categoryEntry);
				startActivity(i);

			}
		});
		getData();
		initAds(true, false, false, true);
	}

	MediaPlayer mp;
	/**
	 * Returns true once playback has started and false on any failure. That includes a word whose
	 * audio file is not in the cache: no source is set, so prepare throws.
	 */
	protected boolean playSoundSd(String fileName) {

		if (mp != null) {
			try {
				// reset returns a used player to its idle state so it can be reused; it throws
				// once the player has been released, as finish does, so a new player is made
				// instead.
				mp.reset();
			} catch (Exception e) {
				mp = new MediaPlayer();
			}
		} else {
			mp = new MediaPlayer();
		}
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
			}
			File f = UtilStorage.getCacheFile(this,
					Def.getAudioFolder(this), fileName);
			if (f != null) {
				FileInputStream inputStream = new FileInputStream(f);
				try {
					// The descriptor may be closed as soon as setDataSource returns, which the
					// finally block does.
					mp.setDataSource(inputStream.getFD());
				} finally {
					inputStream.close();
				}
			}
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
	 * Created on the main thread, so the server reply is handled there and may touch the views. A
	 * null message only fades the grid in and leaves the list unset.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			UtilFunction.fadeInView(listView, 500);
			WebserviceMess mess = (WebserviceMess) msg.obj;
			if (mess == null)
				return false;
			lstPhrase = (ArrayList<GeneralEntry>) mess.getData();
			// The fetched list goes through BookMarkDB.setBookmark before the adapter is built, so
			// the first drawing already shows whatever that call sets on the entries.
			new BookMarkDB(TopicDetailActivity.this).setBookmark(lstPhrase);
			adapter = new WordAdapter(TopicDetailActivity.this, lstPhrase);
			listView.setAdapter(adapter);
			// Must follow the assignment of lstPhrase, since downloadAudio reads its first entry.
			downloadAudio();
			
			return false;
		}
	});
 
	private void getData() {
		WebserviceMess param = new WebserviceMess();
		param.setMessId(Def.MESS_ID_GET_LIST_TOPIC);
		// The request carries only the category id, under the list-topic message id.
		param.setData(categoryEntry.getId());
		ServerDataController serverRequest = new ServerDataController(this,
				handler, param);
		// The thread pool lets this request run beside other AsyncTasks instead of queuing behind
		// them on the default serial executor.
		serverRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
 
	/**
	 * Only the first word's file is checked; if it is cached, the whole set is taken as present
	 * and nothing is downloaded. A category with no words needs no audio.
	 */
	private void downloadAudio(){
		if (lstPhrase.size() == 0)
			return;
		File f = UtilStorage.getCacheFile(this,
				Def.getAudioFolder(this), lstPhrase.get(0).getMp3());
		if (f != null) {
			return;
		}
		if (!UtilFunction.isOnline(this)) {
			UtilToast.showMessage(getString(R.string.no_internet_connect_download_audio),
					this);
			return;
		}
		Intent i = new Intent(this, DownloadAudioActivity.class);
		startActivity(i);
	}

	@Override
	public void finish() {
		if (mp != null)
			mp.release();
		super.finish();
		// Called after super.finish so the given animations replace the default exit transition.
		overridePendingTransition(R.animator.open_main, R.animator.close_next);
	}

	@Override
	protected void onDestroy() {
		// A screen destroyed without finish, e.g. on rotation, still frees the player.
		if (mp != null)
			mp.release();
		super.onDestroy();
	}
	/**
	 * Runs on the main thread after the add-all thread has written every word, so the grid can be
	 * refreshed from here.
	 */
	Handler handlerAddAllRemind = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Toast.makeText(getBaseContext(), R.string.add_remind_sucessful, Toast.LENGTH_SHORT).show();
			new BookMarkDB(getBaseContext()).setBookmark(lstPhrase);
			adapter.setData(lstPhrase);
			adapter.notifyDataSetChanged();
			return false;
		}
	});
	@SuppressLint("InflateParams")
	private void showMessageAddFav() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		View v = getLayoutInflater().inflate(R.layout.alert_dialog_general,
				null);
		builer.setView(v);
		final TextView tvMess = (TextView) v.findViewById(R.id.tv_message);

		final TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
		final TextView tvOK = (TextView) v.findViewById(R.id.tv_ok);
		tvMess.setText(R.string.add_all_favorite);
		final AlertDialog alertDialog = builer.create();
		try {
			alertDialog.show();
			// If showing fails, the exception is ignored and the dialog stays hidden.
			alertDialog.setCanceledOnTouchOutside(true);
		} catch (Exception ex) {
		}
		tvOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bookmark writes run on a separate thread to keep them off the main thread;
				// the refresh comes back through handlerAddAllRemind.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Before the word list has arrived there is nothing to mark.
						if (lstPhrase == null)
							return;
						BookMarkDB db = new BookMarkDB(getBaseContext());
						for(GeneralEntry item: lstPhrase){
							item.setRemind(true);
							db.addBookmarkEntry(item);
						}
						handlerAddAllRemind.sendEmptyMessage(0);
						
					}
				}).start();
				alertDialog.dismiss();
				
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

	}
	@Override
	public void onResume() {
		super.onResume();
		// There is nothing to refresh before the first server reply has set both fields.
		if (adapter == null || lstPhrase == null)
			return;
		BookMarkDB db = new BookMarkDB(this);
		db.setBookmark(lstPhrase);
		adapter.setData(lstPhrase);
		adapter.notifyDataSetChanged();
		// The category's star is the average of its words' stars and is saved with the category on
		// every resume.
		categoryEntry.setStar(getStar());
		db.addCategoryBookmark(categoryEntry);
	}
	private int getStar(){
		// An empty or missing list gives 0 instead of dividing by zero.
		if (lstPhrase == null || lstPhrase.size() == 0)
			return 0;
		int sum = 0;
		for(GeneralEntry item: lstPhrase){
			sum+=item.getStar();
		}
		// Integer division truncates: stars 3, 4 and 4 sum to 11 and give 11/3 = 3.
		return sum/lstPhrase.size();
	}
}
