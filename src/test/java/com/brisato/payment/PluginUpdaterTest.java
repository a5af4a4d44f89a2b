package com.brisato.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brisato.stubs.FileServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginUpdaterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FileServer server;
    private File app;
    private Activity activity;
    private PluginUpdater updater;
    private final List<Message> messages = new ArrayList<Message>();

    @Before
    public void setUp() throws Exception {
        app = tmp.newFolder("Orbis", "app");
        server = new FileServer(tmp.getRoot());
        System.setProperty("brisato.update.host", "127.0.0.1:" + server.start());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        updater = new PluginUpdater(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        });
    }

    @After
    public void tearDown() {
        updater.stop();
        server.stop();
        System.clearProperty("brisato.update.host");
    }

    @Test
    public void checkVersionHandsTheServersVersionToTheHandler() throws Exception {
        Files.write(new File(app, "CheckUpdateAction").toPath(), "{\"infoObj\":{\"version_num\":7}}".getBytes("UTF-8"));

        updater.checkVersion(3, "N0000", 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("POST /Orbis/app/CheckUpdateAction", server.requests().get(0));
        assertEquals(1, messages.size());
        assertEquals(1024, messages.get(0).what);
        assertEquals(7, messages.get(0).arg1);
    }

    @Test
    public void eachCheckAsksWithItsOwnVersion() throws Exception {
        updater.checkVersion(5, "C9", 0);
        updater.checkVersion(8, "C9", 0);

        assertEquals("ver=8&lang=1&support=0&channel=C9", server.queries.get(1));
    }

    @Test
    public void downloadSavesTheApkAndOpensTheInstaller() throws Exception {
        byte[] apk = "not really an apk, but its bytes".getBytes("UTF-8");
        Files.write(new File(app, "GetNewVersionAction").toPath(), apk);

        updater.downloadWithProgress(7, "N0000", null);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Intent intent = null;
        ShadowApplication shadowApp = shadowOf(activity.getApplication());
        for (long end = System.currentTimeMillis() + 10000; intent == null && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
            intent = shadowApp.getNextStartedActivity();
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        File saved = new File(intent.getData().getPath());
        assertTrue(saved.getPath().endsWith(StorageUtil.UPDATE_DIRPATH + "driver.apk"));
        assertEquals(new String(apk, "UTF-8"), new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failedDownloadShowsTheFailureToast() throws Exception {
        updater.downloadWithProgress(7, "N0000", null);
        for (long end = System.currentTimeMillis() + 10000; ShadowToast.shownToastCount() == 0
                && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Orbis Payment Plugin Download Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(activity.getApplication()).getNextStartedActivity() == null);
    }
}
