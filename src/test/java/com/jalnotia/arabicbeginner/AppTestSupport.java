package com.jalnotia.arabicbeginner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.jalnotia.arabicbeginner.common.Def;
import com.jalnotia.arabicbeginner.controller.ServerDataController;
import com.jalnotia.arabicbeginner.controller.ReferenceControl;

import eaglecs.lib.common.UnZipTask;
import eaglecs.lib.common.UtilStorage;
import eaglecs.lib.common.WebserviceMess;

import java.io.File;
import java.net.Socket;
import java.time.Duration;

/** Shared steps of the tests: the content-server stand-in, the content DB, the audio pack, time passing. */
public final class AppTestSupport {
    private static Process server;

    private AppTestSupport() {
    }

    /** Starts stubs/content-server once for the test JVM (port 8765, as hosturl names). */
    public static synchronized void startContentServer() throws Exception {
        if (serverUp()) return;
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/content-server/ContentServer.java").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 200 && !serverUp(); i++) Thread.sleep(100);
    }

    private static boolean serverUp() {
        try (Socket socket = new Socket("127.0.0.1", 8765)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Lets real and looper time pass, so AsyncTasks, Timers and posted messages run. */
    public static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Copies the content DB from the assets as SplashActivity's start-up request does. */
    public static void copyDatabase(Context context) throws Exception {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(Def.MESS_ID_CHECK_DB_ON_START_UP);
        new ServerDataController(context, null, mess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
    }

    /** Unpacks the learning language's audio pack from the content-server files into the audio folder. */
    public static void installAudio(Context context) throws Exception {
        File dir = UtilStorage.getStorageDirByMinFreeSpace(context, Def.getAudioFolder(context), 0, true);
        String zip = "stubs/content-server/files/languagesbeginner/mp3/"
                + ReferenceControl.getLanguageCodeLearning(context) + ".zip";
        new UnZipTask(context, new File(zip).getAbsolutePath(), dir.getAbsolutePath()).doUnzip();
    }
}
