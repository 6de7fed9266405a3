/*
 * Downloads the audio zip for the language being learned into a cache file and shows its progress.
 * It then checks that every entry resolves inside the chosen audio folder, unzips it there and
 * reports Def.RST_CODE_OK or Def.RST_CODE_FAIL as the activity result. onCreate resolves the cache
 * path into des and starts DownloadFile on the thread pool. The background work and
 * onProgressUpdate share des, fileLength and total as activity fields. Touching outside and
 * pressing back do nothing, so the not-now button is the way to cancel.
 */
package com.jalnotia.arabicbeginner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnotia.arabicbeginner.common.Def;
import com.jalnotia.arabicbeginner.controller.ReferenceControl;

import eaglecs.lib.common.UnZipTask;
import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DownloadAudioActivity extends Activity {
    ProgressBar progressBar;
    DownloadFile download;
    TextView txtDownloadStatus;
    /**
     * Absolute path of the zip cache file. It is set in onCreate before the task starts, and
     * doInBackground writes, unzips and deletes this one path.
     */
    String des;

    /**
     * Content length reported by the server. Progress divides by it, and the extracting label
     * appears once total equals it.
     */
    int fileLength;
    /**
     * Running count of bytes read, kept as a field so onProgressUpdate on the UI thread can read
     * it.
     */
    long total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DownloadAudioActivity.this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_download_audio);

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setLayout(UtilFunction.getSreenWidth(this, 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        setFinishOnTouchOutside(false);

        String idLearning = ReferenceControl.getLanguageCodeLearning(this);
        String pathFile =  Def.SDCARD_AUDIO_FOLDER + File.separator + idLearning;
        // Asks for a cache file with room for 3 MB (1024 * 1024 * 3 = 3,145,728 bytes). A null
        // result finishes the activity before any view is bound or the task exists.
        File file = UtilStorage.createCacheFile(this, 1024L * 1024 * 3, Def.SDCARD_FOLDER, pathFile, Def.AUDIO_ZIP_FILENAME, false);
        if (file == null) {
            finish();
            return;
        }
        des =  file.getAbsolutePath();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtDownloadStatus = (TextView) findViewById(R.id.txtDownloadStatus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }

        findViewById(R.id.tv_not_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel(true) only flags and interrupts the task; the read loop sees isCancelled
                // on its next chunk, and the partial file is deleted at the end of doInBackground.
                download.cancel(true);
                finish();
            }
        });

        download = new DownloadFile();
        // The thread-pool executor runs this download in parallel rather than queueing it behind
        // other AsyncTasks on the default serial executor.
        download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class DownloadFile extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... arg0) {
            InputStream input = null;
            OutputStream output = null;
            String error = null;
            File destinationFull = new File(des);
            // FileOutputStream cannot create missing folders, so the parent path is made first.
            if (!destinationFull.getParentFile().exists()) {
                destinationFull.getParentFile().mkdirs();
            }
            try {
                String urlDownload = Def.getUrlMp3Zip(DownloadAudioActivity.this);
                URL urlZip = new URL(urlDownload);
                // This connection is used only to read the content length; the bytes come from a
                // second stream opened by openStream.
                URLConnection connection = urlZip.openConnection();
                connection.connect();
                fileLength = connection.getContentLength();
                input = new BufferedInputStream(urlZip.openStream());
            } catch (Exception e) {
                // input stays null, the download is skipped and the error is shown
                error = getString(R.string.error_downloading);
            }
            if (input != null) {
                try {
                    output = new FileOutputStream(des);
                    byte data[] = new byte[8192];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // allow canceling with the "not now" button
                        if (isCancelled()) {
                            break;
                        }
                        total += count;
                        // publishing the progress....
                        publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                    // Extraction goes to a storage directory with at least 5 MB free (5,242,880
                    // bytes), which may differ from where the zip was cached.
                    File dir = UtilStorage.getStorageDirByMinFreeSpace(DownloadAudioActivity.this, Def.getAudioFolder(DownloadAudioActivity.this), 1024L * 1024 * 5, true);
                    // Every entry is checked before UnZipTask writes anything, so one escaping
                    // entry stops the whole extraction.
                    if (!entriesStayInside(des, dir)) {
                        throw new IOException("Archive entry outside target folder");
                    }
                    UnZipTask task = new UnZipTask(DownloadAudioActivity.this, des, dir.getAbsolutePath());
                    task.doUnzip();
                    // After a successful extraction the zip itself is removed; only the unpacked
                    // audio stays.
                    destinationFull.delete();
                } catch (Exception e) {
                    error = getString(R.string.error_downloading);
                    // A read or write that fails mid-download skipped the closes above.
                    try {
                        if (output != null) output.close();
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // On any error or cancellation the downloaded or partial zip is removed, so a later
            // attempt starts from nothing.
            if (error != null || isCancelled()){
                destinationFull.delete();
            }
            return error;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(String error) {
            super.onPostExecute(error);
            if(error != null){
                // The dialog cannot be dismissed with back; only its OK button sets the failure
                // result and closes the activity.
                new AlertDialog.Builder(DownloadAudioActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.error_title)
                        .setMessage(error)
                        .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                DownloadAudioActivity.this.setResult(Def.RST_CODE_FAIL);
                                DownloadAudioActivity.this.finish();
                            }
                        }).setCancelable(false).show();
            }else{
                DownloadAudioActivity.this.setResult(Def.RST_CODE_OK);
                DownloadAudioActivity.this.finish();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // setting progress percentage
            progressBar.setProgress(values[0]);

            // Bytes are shown in MB: 1,572,864 of 3,145,728 bytes reads "1.50MB / 3.00MB".
            float downloadedLength = total / (1024.0f * 1024.0f);
            String downloaded = String.format("%.2f", downloadedLength)
                    + "MB / "
                    + String.format("%.2f", (fileLength / (1024.0f * 1024.0f)))
                    + "MB";
            // When every byte has arrived, the label switches to extracting and the not-now button
            // is hidden, so it cannot be pressed during the unzip.
            if (total == fileLength && txtDownloadStatus != null) {
                txtDownloadStatus
                        .setText(R.string.extracting);
                findViewById(R.id.tv_not_now)
                        .setVisibility(View.INVISIBLE);
            } else if (downloaded != null && txtDownloadStatus != null) {
                txtDownloadStatus.setText(downloaded);
            }

        }
    }

    /**
     * Canonicalises each entry name against baseDir and accepts it only if it equals the base or
     * starts with base plus a separator. The separator keeps a sibling such as audio2 from
     * matching audio, and an entry like "../x.mp3" resolves above the base and fails. The method
     * returns false at the first bad entry and true for an empty archive, and the ZipFile is
     * closed in every case.
     */
    private static boolean entriesStayInside(String zipPath, File baseDir) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String path = new File(baseDir, entries.nextElement().getName()).getCanonicalPath();
                if (!path.equals(basePath) && !path.startsWith(basePrefix)) {
                    return false;
                }
            }
        } finally {
            zip.close();
        }
        return true;
    }

    // back is ignored while the download runs
    @Override
    public void onBackPressed() {
    }
}
