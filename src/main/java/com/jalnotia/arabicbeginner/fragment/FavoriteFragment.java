/*
 * Shows the entries flagged for reminding as a grid, with an empty-state view when there are none.
 * A background thread fetches the entries from BookMarkDB, then posts to a main-thread handler
 * that builds or refreshes the WordAdapter. Tapping an item plays its audio and opens the practice
 * screen with the whole list and the tapped position. When created with a position, that entry is
 * scrolled to, played and marked in the adapter shortly after the list appears. onResume writes
 * the list back to the database and redraws it, and onDetach releases the shared MediaPlayer.
 */
package com.jalnotia.arabicbeginner.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.jalnotia.arabicbeginner.HomeActivity;
import com.jalnotia.arabicbeginner.PracticePhraseActivity;
import com.jalnotia.arabicbeginner.R;
import com.jalnotia.arabicbeginner.adapter.WordAdapter;
import com.jalnotia.arabicbeginner.common.Def;
import com.jalnotia.arabicbeginner.common.DefMessage;
import com.jalnotia.arabicbeginner.database.BookMarkDB;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;

import eaglecs.lib.common.AdsUtil;
import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class FavoriteFragment extends Fragment {

    GridView list;
    MediaPlayer mp;
    ArrayList<GeneralEntry> entries;
    LinearLayout ln_empty;
    GeneralEntry entry = new GeneralEntry();
    Toolbar toolbar;
    private View fragment;
    boolean isResume = false;

    WordAdapter adapter;
    /**
     * Position of the entry to scroll to and play after loading; -1 means none.
     */
    int posReminder = -1;
    int indexCurrentEntry = -1;
    boolean isPlayingAllSound = false;

    public static FavoriteFragment newInstance(int posReminder) {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle args = new Bundle();
        // The int is boxed to an Integer, which getInt in onCreate reads back.
        args.putSerializable(Def.EXTRA_PHRASE_ENTRY_POS, posReminder);
        fragment.setArguments(args);
        return fragment;
    }

    public FavoriteFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            posReminder = bundle.getInt(Def.EXTRA_PHRASE_ENTRY_POS, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragment = inflater.inflate(R.layout.fragment_topic, container, false);
        ln_empty = (LinearLayout) fragment.findViewById(R.id.ln_empty);
        list = (GridView) fragment.findViewById(R.id.gridview_category);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.favorite));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The audio plays first, and then the practice activity is launched with the full
                // list so it can start from the tapped position.
                playSoundSd(entries.get(position).getMp3());
                startSpeaking(position);

            }
        });
        getListFav();
        ViewGroup lnAdmob = (ViewGroup) fragment.findViewById(R.id.lnAdmob);
        // Ads are added only when the hosting HomeActivity reports no purchase; the cast requires
        // that host.
        if (((HomeActivity) getActivity()).isPurchased()) {
            lnAdmob.setVisibility(View.GONE);
        } else {
            AdsUtil.addAdMod(getActivity(), lnAdmob);
        }
        return fragment;
    }

    protected void startSpeaking(int position) {

        Intent intent = new Intent(getActivity(), PracticePhraseActivity.class);
        intent.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, entries);
        intent.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, position);
        getActivity().startActivity(intent);
    }

    private void getListFav() {
        new Thread(new Runnable() {
            public void run() {
                // Runs off the main thread. The result is assigned to the shared field before the
                // message is sent, so the handler sees the loaded list.
                BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
                entries = bookMarkDB.getAllRemindEntry();
                handler.sendEmptyMessage(0);
            }
        }).start();

    }

    /**
     * Built without an explicit Looper, so it binds to the thread that creates the fragment,
     * normally the main thread, which is why handleMessage can touch views.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            UtilFunction.fadeInView(list, 400);
            if (entries == null || entries.size() == 0) {
                ln_empty.setVisibility(View.VISIBLE);
                if (isResume && adapter != null) {
                    adapter.setData(entries);
                    adapter.notifyDataSetChanged();
                    isResume = false;
                }
                return false;
            }
            ln_empty.setVisibility(View.GONE);

            if (isResume && adapter != null) {
                adapter.setData(entries);
                adapter.notifyDataSetChanged();
                isResume = false;
            } else {

                // First load: a new adapter is created and attached to the grid.
                adapter = new WordAdapter(getActivity(), entries);

                list.setAdapter(adapter);
                // The 400 ms delay matches the fade-in above. posReminder must be below
                // entries.size(), or the get call inside the runnable throws.
                if (posReminder != -1) {
                    // Scroll to and play the reminded entry once the list is shown
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // A fragment detached during the delay has released its player.
                            if (!isAdded()) {
                                return;
                            }
                            list.smoothScrollToPositionFromTop(posReminder, 0, 500);
                            playSoundSd(entries.get(posReminder).getMp3());
                            adapter.setPosReminder(posReminder);
                            adapter.notifyDataSetChanged();
                        }
                    }, 400);
                }
            }

            return false;
        }
    });

    protected boolean playSoundSd(String fileName) {

        // One player is reused. reset returns it to the idle state, and if reset fails a new
        // player replaces it.
        if (mp != null) {
            try {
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
            File file = UtilStorage.getCacheFile(getActivity(), Def.getAudioFolder(getActivity()), fileName);
            // MediaPlayer allows the descriptor to be closed once setDataSource returns, so the
            // stream is closed straight away.
            if (file != null) {

                FileInputStream fis = new FileInputStream(file);

                try {
                    mp.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
            }
            // If no cache file was found, no data source is set, prepare throws, and the method
            // returns false. Any other failure also returns false instead of propagating.
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the first resume, before the background load has created the adapter. Later
        // resumes persist the current list through setBookmark and redraw the grid.
        if (adapter != null && entries != null) {
            BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
            bookMarkDB.setBookmark(entries);
            adapter.setData(entries);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        // Releases the player used by playSoundSd; the delayed runnable checks isAdded so it does
        // not touch the player after this.
        if (mp != null) {
            mp.release();
        }
        super.onDetach();
    }
}
