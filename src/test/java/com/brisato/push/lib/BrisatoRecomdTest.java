package com.brisato.push.lib;

import static com.brisato.push.lib.PushTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.brisato.stubs.FileServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BrisatoRecomdTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private FileServer server;

	@After
	public void tearDown() {
		System.clearProperty("brisato.push.server");
		if (server != null) server.stop();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** PushService holding an update (type 4) of this package, version 2 over the installed 1; its apk on the FileServer. */
	private PushService serviceWithPendingUpdate(String changeLog) throws Exception {
		File root = tmp.newFolder();
		server = startServer(root);
		write(root, "apk/u.apk", new byte[3000]);
		PushService service = createBoundService();
		service.dataStore.addPushData(new PushData(21, 4, -1, -1, "Update 2", "v2", server.baseUrl() + "apk/u.apk",
				"com.brisato.push", 2, changeLog, "", "", ""), null);
		return service;
	}

	private RecomdServiceImpl initialize(Activity game) {
		RecomdServiceImpl recomd = (RecomdServiceImpl) BrisatoRecomd.getBrisatoRecomdService(game);
		recomd.initialize();
		idle();
		return recomd;
	}

	@Test
	public void aConfirmedUpdateIsDownloadedWithProgressAndInstalled() throws Exception {
		serviceWithPendingUpdate("Levels;Fixes");
		final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		RecomdServiceImpl recomd = initialize(game);
		assertEquals(PushService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals("Update 2", shadowOf(prompt).getTitle().toString());
		assertEquals("Levels\nFixes", shadowOf(prompt).getMessage().toString());

		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ProgressDialog progress = recomd.updateManager.progressDialog;
		assertTrue(progress.isShowing());
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(PushData.filesDir + "21.apk").getAbsolutePath(), install.getData().getPath());
		assertEquals("Downloading the update…", shadowOf(progress).getMessage().toString());
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void anUpdateWithAShortChangeLogShowsItsDescription() throws Exception {
		serviceWithPendingUpdate("Fix");
		initialize(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals("v2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void cancellingTheDownloadStopsItInTheService() throws Exception {
		PushService service = serviceWithPendingUpdate("Levels;Fixes");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		RecomdServiceImpl recomd = initialize(game);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNotNull(service.networkManager.findTaskByToken("update"));

		recomd.updateManager.progressDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cancel the download?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(recomd.updateManager.progressDialog);
		assertNull(service.networkManager.findTaskByToken("update"));
	}

	@Test
	public void brisatoPushActivityTiesTheServiceToItsLifecycle() throws Exception {
		PushService service = createBoundService();
		ActivityController<BrisatoPushActivity> controller = Robolectric.buildActivity(BrisatoPushActivity.class).setup();
		BrisatoPushActivity activity = controller.get();
		idle();
		assertEquals(PushService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertFalse(activity.mPushService.isExistUpdate());

		service.dataStore.addPushData(new PushData(21, 4, -1, -1, "Update 2", "v2", "", "com.brisato.push", 2, "", "", "", ""), null);
		service.dataStore.saveUnitList();
		controller.pause().resume();
		assertTrue("resume reloads the store", activity.mPushService.isExistUpdate());

		int unbound = shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size();
		controller.pause().stop().destroy();
		assertEquals(unbound + 1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void thePromptKeepsItsCallersChoiceAndAnExitedServiceStaysQuiet() throws Exception {
		PushService service = serviceWithPendingUpdate("Levels;Fixes");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		RecomdServiceImpl recomd = initialize(game);
		PushData forced = new PushData(22, 5, -1, -1, "Update 3", "v3", "", "com.brisato.push", 3, "", "", "", "");
		recomd.updateManager.showUpdateDialog(forced, true); // true: a cancel leaves the process alive
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		recomd.updateManager.showUpdateDialog(forced, false);
		PushData game2 = new PushData(23, 3, -1, -1, "Game", "g", "", "com.example.game", 1, "", "", "", "");
		recomd.updateManager.startDownload(game2, true); // another push's download takes over the prompt's push
		assertSame(game2, recomd.updateManager.pendingPush);

		recomd.handlePushData(21, true); // the game's own broadcast starts the download in the service
		idle();
		assertNotNull(service.networkManager.findTaskByToken("update"));
		recomd.exit();
		recomd.installUpdate(); // after exit: no crash
		RecomdServiceImpl early = (RecomdServiceImpl) BrisatoRecomd.getBrisatoRecomdService(game);
		early.initialize();
		early.exit(); // before its service connects
		idle();
	}
}
