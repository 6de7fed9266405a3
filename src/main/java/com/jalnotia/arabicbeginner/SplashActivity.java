/*
 * Startup screen that sets the app language, asks for storage permission, runs a database check,
 * then opens the next screen. If the permission is already granted, a one-second Timer posts to
 * handlerStartUp, which calls startup; otherwise startup runs from the permission result. startup
 * sends MESS_ID_CHECK_DB_ON_START_UP through ServerDataController. Its reply on handler calls
 * startMainActivity, which opens HomeActivity, or SelectLanguageLearningActivity until the
 * get-started flag is set.
 */
package com.jalnotia.arabicbeginner;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalnotia.arabicbeginner.common.Def;
import com.jalnotia.arabicbeginner.common.PermissionUtils;
import com.jalnotia.arabicbeginner.common.Util;
import com.jalnotia.arabicbeginner.controller.ReferenceControl;
import com.jalnotia.arabicbeginner.controller.ServerDataController;

import eaglecs.lib.base.BaseSplashActivity;
import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilLanguage;
import eaglecs.lib.common.WebserviceMess;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseSplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        Util.changeSystemStatusBar(0, this);
        UtilFunction.fadein(this, R.id.lnSplash, 200);
        UtilLanguage.setLanguageCode(this);
        if (! PermissionUtils.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // This path skips the one-second delay; startup runs as soon as
            // onRequestPermissionsResult reports REQUEST_STORAGE.
            PermissionUtils.requestPermission(this, REQUEST_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer thread posts to handlerStartUp so that startup runs on the thread
                    // that created the handler.
                    handlerStartUp.sendEmptyMessage(0);
                    timer.cancel();
                }
            }, 1000);
        }
    }

    public static final int REQUEST_STORAGE = 1221;
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode == REQUEST_STORAGE) {
            // Start up whether or not the permission was granted
            startup();
        }
    }

    Handler handlerStartUp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            startup();
            return false;
        }
    });

    private void startup() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(Def.MESS_ID_CHECK_DB_ON_START_UP);
        ServerDataController controller = new ServerDataController(SplashActivity.this, handler, mess);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The reply's content is not read, so any message from the check moves on to the next screen.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            startMainActivity();
            return false;
        }
    });
    private void startMainActivity() {
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        // The get-started flag is set by SelectLanguageLearningActivity, so only launches before
        // that flag is set show the language picker.
        if (! ReferenceControl.isGetStarted(SplashActivity.this)) {
            intent = new Intent(SplashActivity.this, SelectLanguageLearningActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
        finish();
    }
}
