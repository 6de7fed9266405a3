package com.jalnotia.arabicbeginner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.jalnotia.arabicbeginner.common.Def;
import com.jalnotia.arabicbeginner.controller.ReferenceControl;

import eaglecs.lib.common.UtilStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The audio pack is downloaded from the content server and unpacked; "not now"; an unsafe archive. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAudioTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private File audio(String name) {
        return UtilStorage.getCacheFile(app, Def.getAudioFolder(app), name);
    }

    @Test
    public void downloadsAndUnpacksTheLearningLanguagePack() throws Exception {
        AppTestSupport.startContentServer();
        assertNull(audio("red.mp3"));
        Activity activity = Robolectric.buildActivity(DownloadAudioActivity.class).setup().get();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) AppTestSupport.settle(50);
        assertEquals(200, shadowOf(activity).getResultCode());
        assertNotNull(audio("red.mp3"));
        assertNotNull(audio("topic_colors.mp3"));
        assertNull(audio("audio")); // the downloaded zip is removed
    }

    @Test
    public void packMissingOnServerShowsError() throws Exception {
        AppTestSupport.startContentServer();
        ReferenceControl.setLanguageCodeLearning(app, "zz");
        Activity activity = Robolectric.buildActivity(DownloadAudioActivity.class).setup().get();
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null && !activity.isFinishing(); i++) {
            AppTestSupport.settle(50);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("error dialog", dialog);
        assertEquals(app.getString(R.string.error_downloading), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void notNowCancelsAndFinishes() throws Exception {
        CountDownLatch stall = new CountDownLatch(1);
        serveTestPack(Files.readAllBytes(new File("stubs/content-server/files/languagesbeginner/mp3/ar.zip").toPath()), stall);
        Activity activity = Robolectric.buildActivity(DownloadAudioActivity.class).setup().get();
        activity.findViewById(R.id.tv_not_now).performClick();
        assertTrue(activity.isFinishing());
        stall.countDown();
        AppTestSupport.settle(500);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(audio("red.mp3"));
        assertNull(audio("audio")); // the partial zip is removed
    }

    @Test
    public void unsafeArchiveShowsErrorAndUnpacksNothing() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : new String[] {"red.mp3", "../x.mp3"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(new byte[] {1, 2, 3});
            }
        }
        serveTestPack(bytes.toByteArray(), null);
        Activity activity = Robolectric.buildActivity(DownloadAudioActivity.class).setup().get();
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) AppTestSupport.settle(50);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("error dialog", dialog);
        assertEquals(app.getString(R.string.error_downloading), shadowOf(dialog).getMessage().toString());
        assertNull(audio("red.mp3"));
        assertNull(UtilStorage.getCacheFile(app, Def.SDCARD_FOLDER + "/audio", "x.mp3"));
        assertNull(audio("audio"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    private HttpServer packServer;
    private final ProxySelector defaultProxy = ProxySelector.getDefault();

    /** Learning language "zz": its pack URL is answered by a local server (as an HTTP proxy) with body, half of it held until stall opens. */
    private void serveTestPack(byte[] body, CountDownLatch stall) throws Exception {
        ReferenceControl.setLanguageCodeLearning(app, "zz");
        packServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        packServer.setExecutor(Executors.newCachedThreadPool());
        packServer.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, 0, body.length / 2);
                out.flush();
                if (stall != null) stall.await(10, TimeUnit.SECONDS);
                out.write(body, body.length / 2, body.length - body.length / 2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        packServer.start();
        Proxy proxy = new Proxy(Proxy.Type.HTTP, packServer.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(uri.getPath().endsWith("/mp3/zz.zip") ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(defaultProxy);
        if (packServer != null) packServer.stop(0);
    }
}
