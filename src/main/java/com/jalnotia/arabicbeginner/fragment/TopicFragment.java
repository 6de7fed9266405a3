/*
 * Shows the list of topics in a grid. The list is fetched asynchronously through
 * ServerDataController and delivered to the handler field, which stores it, runs it through
 * BookMarkDB, builds the TopicAdapter and may open the audio download screen. Topics unlock in
 * order: tapping a topic opens TestActivity until its score reaches its goal score, and after that
 * it plays the topic's audio and opens TopicDetailActivity. onResume repeats the BookMarkDB pass
 * and refreshes the grid. A MediaPlayer kept in a field is reused between taps and released in
 * onDetach.
 */
package com.jalnotia.arabicbeginner.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.jalnotia.arabicbeginner.DownloadAudioActivity;
import com.jalnotia.arabicbeginner.HomeActivity;
import com.jalnotia.arabicbeginner.R;
import com.jalnotia.arabicbeginner.TestActivity;
import com.jalnotia.arabicbeginner.TopicDetailActivity;
import com.jalnotia.arabicbeginner.adapter.TopicAdapter;
import com.jalnotia.arabicbeginner.common.Def;
import com.jalnotia.arabicbeginner.controller.ServerDataController;
import com.jalnotia.arabicbeginner.database.BookMarkDB;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;

import eaglecs.lib.common.AdsUtil;
import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilStorage;
import eaglecs.lib.common.UtilToast;
import eaglecs.lib.common.WebserviceMess;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class TopicFragment extends Fragment {
    GridView gridView;
    TopicAdapter adapter;
    private View fragment;
    /**
     * Null until the first server reply arrives. The grid has no adapter until then, so clicks
     * cannot reach this list earlier.
     */
    ArrayList<GeneralEntry> lstcategory;
    Toolbar toolbar;
    GeneralEntry Entry = new GeneralEntry();


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment = inflater.inflate(R.layout.fragment_topic, container, false);

        // The toolbar belongs to the host activity, not to this layout, so the activity must
        // provide R.id.toolbar.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.menu_topic));

        gridView = (GridView) fragment.findViewById(R.id.gridview_category);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A topic is locked while the one before it is under its goal score. Example with
                // scores 10/10, 3/10, 0/10: tapping position 2 shows the toast because 3 < 10,
                // while position 1 passes this check because 10 >= 10.
                if (position > 0) {
                    if (lstcategory.get(position - 1).getScore() < lstcategory.get(position - 1).getGoalScore()) {
                        Toast.makeText(getActivity(), getString(R.string.not_complete_topic), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Continuing that example, position 1 has 3 < 10, so it goes to TestActivity.
                // Position 0 has 10 >= 10, so its audio plays and the detail screen opens. Both
                // screens receive the entry as an extra.
                if (lstcategory.get(position).getScore() >= lstcategory.get(position).getGoalScore()) {
                    playSoundSd(lstcategory.get(position).getMp3());
                    Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                    intent.putExtra(Def.EXTRA_CATEFORY_ENTRY, lstcategory.get(position));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), TestActivity.class);
                    intent.putExtra(Def.EXTRA_CATEFORY_ENTRY, lstcategory.get(position));
                    startActivity(intent);
                }


            }
        });
        getData();

        ViewGroup lnAdmob = (ViewGroup) fragment.findViewById(R.id.lnAdmob);

        // The cast assumes the host is HomeActivity. Purchasers get the ad container hidden, and
        // everyone else gets an ad added into it.
        if (((HomeActivity) getActivity()).isPurchased()) {
            lnAdmob.setVisibility(View.GONE);
        } else {
            AdsUtil.addAdMod(getActivity(), lnAdmob);
        }

        return fragment;
    }

    /**
     * Returns at once; the result arrives later on the handler field.
     */
    private void getData() {
        WebserviceMess webserviceMess = new WebserviceMess();
        webserviceMess.setMessId(Def.MESS_ID_GET_LIST_CATEGORY);
        new ServerDataController(getActivity(), handler, webserviceMess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void downloadAudio() {
        // Only the first topic's audio file is checked, and if it is already cached nothing is
        // downloaded. The handler calls this only after confirming the list is non-empty, so index
        // 0 exists.
        if (UtilStorage.getCacheFile(getActivity(), Def.getAudioFolder(getActivity()), lstcategory.get(0).getMp3()) != null) {
            return;
        }
        if (!UtilFunction.isOnline(getActivity())) {
            UtilToast.showMessage(getString(R.string.no_internet_connect_download_audio), getActivity());
            return;
        }
        Intent intenttopic = new Intent(getActivity(), DownloadAudioActivity.class);
        startActivity(intenttopic);
    }

    /**
     * Receives the server reply. The grid fades in before any check, so it becomes visible even
     * when the reply or its list is missing. Data is dropped if the fragment was detached in the
     * meantime, since getActivity would then be null.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            UtilFunction.fadeInView(gridView, 400);
            WebserviceMess webserviceMess = (WebserviceMess) msg.obj;
            if (webserviceMess == null) return false;
            lstcategory = (ArrayList<GeneralEntry>) webserviceMess.getData();
            if (lstcategory == null || lstcategory.size() == 0 || getActivity() == null || !isAdded()) return false;
            BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
            bookMarkDB.setCategoryBookMark(lstcategory);
            adapter = new TopicAdapter(getActivity(), lstcategory);
            gridView.setAdapter(adapter);
            downloadAudio();
            return false;
        }
    });

    @Override
    public void onResume() {
        super.onResume();
        // Both are null until the first reply, so a resume before data arrives does nothing. After
        // that, the same list object is passed through BookMarkDB again and handed back to the
        // adapter, for example on returning from TestActivity.
        if (adapter != null && lstcategory != null) {
            BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
            bookMarkDB.setCategoryBookMark(lstcategory);
            adapter.setData(lstcategory);
            adapter.notifyDataSetChanged();
        }
    }

    MediaPlayer mp;

    /**
     * Returns true once playback starts and false on any exception. For example, if the file is
     * not in the cache, no data source is set and prepare throws.
     */
    protected boolean playSoundSd(String fileName) {
        if (mp != null) {
            // An existing player is reset for reuse; if reset throws, a fresh player replaces it.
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

            File cacheFile = UtilStorage.getCacheFile(getActivity(), Def.getAudioFolder(getActivity()), fileName);
            if (cacheFile != null) {
                FileInputStream inputStream = new FileInputStream(cacheFile);
                try {
                    mp.setDataSource(inputStream.getFD());
                } finally {
                    // Closed in finally whether setDataSource succeeds or throws.
                    inputStream.close();
                }
            }


            mp.prepare();

            mp.setVolume(1.0f, 1.0f);

            mp.setLooping(false);

            mp.start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onDetach() {
        // mp is only created by the first playSoundSd call, hence the null check.
        if (mp != null) {
            mp.release();
        }
        super.onDetach();
    }
}
