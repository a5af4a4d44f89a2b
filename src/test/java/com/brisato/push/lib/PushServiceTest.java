package com.brisato.push.lib;

import static com.brisato.push.lib.PushTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.brisato.stubs.FileServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private FileServer server;

	@After
	public void tearDown() {
		System.clearProperty("brisato.push.server");
		if (server != null) server.stop();
	}

	/** The push server's replies: server time, two messages (a type-1 and a type-3 with its apk), images. */
	private File startPushServer(String serverTime) throws Exception {
		File root = tmp.newFolder();
		server = startServer(root);
		String apkUrl = server.baseUrl() + "apk/game.apk";
		write(root, "PushApp/checkpushmessage", serverTime.getBytes());
		write(root, "PushApp/getpushmessage", ("{\"msgCount\":2,\"msgList\":["
				+ "{\"id\":11,\"type\":1,\"imgid\":5,\"title\":\"New level\",\"content\":\"Play it now\",\"url\":\"http://127.0.0.1/level\"},"
				+ "{\"id\":12,\"type\":3,\"imgid\":6,\"bigimgid\":7,\"title\":\"Game\",\"content\":\"Get it\",\"url\":\"" + apkUrl
				+ "\",\"packagename\":\"com.example.game\",\"version\":2}]}").getBytes());
		write(root, "PushApp/getpushimg", PNG);
		write(root, "PushApp/getpushbigimg", PNG);
		write(root, "apk/game.apk", new byte[4096]);
		return root;
	}

	@Test
	public void checksFetchesStoresDownloadsAndNotifies() throws Exception {
		startPushServer("1000");
		setNetwork(ConnectivityManager.TYPE_WIFI);
		final PushService service = Robolectric.buildService(PushService.class).create().get();
		final NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		final File apk = new File(PushData.filesDir + "12.apk");
		waitFor(() -> apk.exists() && shadowOf(nm).getNotification(1024 + 11) != null);

		assertTrue(server.requests().get(0).startsWith("POST /PushApp/checkpushmessage"));
		assertTrue(server.requests().get(0).contains("packagename=com.brisato.push"));
		assertTrue(requested(server, "POST /PushApp/getpushmessage"));
		assertTrue(requested(server, "GET /PushApp/getpushimg"));
		assertTrue(requested(server, "GET /PushApp/getpushbigimg"));
		assertEquals(4096, apk.length());
		Notification n = shadowOf(nm).getNotification(1024 + 11);
		assertEquals("New level", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Play it now", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(1000, service.dataStore.getUnit(null).getServerTime());
		assertEquals("Game", service.dataStore.findPushData(12).title);
		assertNull("a shown type-1 message leaves the store", service.dataStore.findPushData(11));
	}

	@Test
	public void onMobileDataTheApkWaitsForWifiOrEthernet() throws Exception {
		startPushServer("1000");
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		final PushService service = Robolectric.buildService(PushService.class).create().get();
		final NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		final File bigImage = new File(PushData.bigImgDir + "7.png");
		waitFor(() -> bigImage.exists() && shadowOf(nm).getNotification(1024 + 11) != null);

		assertNull(service.networkManager.findTaskByToken("download:12"));
		assertFalse(requested(server, "/apk/"));
		assertNotNull(service.dataStore.findPushData(12));
	}

	@Test
	public void eachPackageUnitGetsItsOwnCheck() throws Exception {
		// a peer that takes the connection and never answers keeps the first check running
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		try {
			System.setProperty("brisato.push.server", "http://127.0.0.1:" + silent.getLocalPort() + "/");
			PushDataInfoManager store = new PushDataInfoManager(RuntimeEnvironment.getApplication());
			store.addUnit("com.brisato.push");
			store.addUnit("com.example.game"); // as startCheckPushData adds a game
			final PushService service = Robolectric.buildService(PushService.class).create().get();
			waitFor(() -> service.networkManager.isRequestRunning("com.brisato.push")
					|| service.networkManager.isRequestRunning("com.example.game"));

			assertNotNull(service.networkManager.findTaskByToken("com.brisato.push"));
			assertNotNull(service.networkManager.findTaskByToken("com.example.game"));
		} finally {
			silent.close();
		}
	}

	@Test
	public void anImageFailingItsMd5IsFetchedOnceMore() throws Exception {
		serveAnImageFailingItsMd5();
		final PushService service = Robolectric.buildService(PushService.class).create().get();
		final List<Integer> failed = new ArrayList<Integer>();
		service.networkManager.addDownloadListener((type, state, task) -> {
			if (state == -3) failed.add(type);
		});
		waitFor(() -> failed.size() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> failed.size() == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		assertNull(service.networkManager.findTaskByToken("img:11"));
		int fetched = 0;
		for (String r : server.requests()) {
			if (r.startsWith("GET /PushApp/getpushimg")) fetched++;
		}
		assertEquals(2, fetched);
	}

	@Test
	public void aBindWithoutActionGetsNoBinderAndADestroyedServiceRunsNothingMore() throws Exception {
		serveAnImageFailingItsMd5();
		ServiceController<PushService> controller = Robolectric.buildService(PushService.class).create();
		assertNull(controller.get().onBind(new Intent()));
		final List<Integer> states = new ArrayList<Integer>();
		controller.get().networkManager.addDownloadListener((type, state, task) -> states.add(state));
		waitFor(() -> states.contains(-3));
		controller.destroy(); // while its check and the image's retry are pending
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
	}

	private void serveAnImageFailingItsMd5() throws Exception {
		File root = tmp.newFolder();
		server = startServer(root);
		write(root, "PushApp/checkpushmessage", "1000".getBytes());
		write(root, "PushApp/getpushmessage", ("{\"msgCount\":1,\"msgList\":[{\"id\":11,\"type\":1,\"imgid\":5,"
				+ "\"title\":\"New level\",\"md5imgid\":\"0123456789abcdef0123456789abcdef\"}]}").getBytes());
		write(root, "PushApp/getpushimg", PNG);
	}
}
