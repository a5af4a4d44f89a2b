package com.brisato.push.lib;

import static com.brisato.push.lib.PushTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.brisato.push.R;
import com.brisato.stubs.FileServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushServiceClientTest {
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

	@Test
	public void clientReachesTheServiceStoreAndDownloads() throws Exception {
		File root = tmp.newFolder();
		server = startServer(root);
		write(root, "apk/u.apk", new byte[3000]);
		final PushService service = createBoundService();
		PushServiceClient client = new PushServiceClient(RuntimeEnvironment.getApplication());
		final List<Boolean> connected = new ArrayList<Boolean>();
		client.setConnectionListener(c -> connected.add(c));
		assertTrue(client.bind());
		idle();
		assertEquals(1, connected.size());

		PushData update = new PushData(21, 4, -1, 8, "Update", "v2", server.baseUrl() + "apk/u.apk",
				"com.brisato.push", 2, "Fixes", "", "", "");
		client.updateData(update, null);
		idle();
		assertEquals("Update", client.getPushData(21, null).title);
		assertEquals(21, client.fetchPushData(null).get(0).id);

		client.setConfigValue("channel", "C7");
		client.setConfigValue("class", "3");
		client.setConfigValue("icon", "" + R.drawable.msg_icon);
		idle();
		assertEquals("C7", service.dataStore.getUnit(null).getChannelCode());
		assertEquals(3, service.dataStore.getUnit(null).getVersionId());
		assertEquals(R.drawable.msg_icon, service.dataStore.getAppIconId(null));

		client.markReceived(update, null);
		idle();
		assertNotNull(service.networkManager.findTaskByToken("update"));
		client.stopPushData(update, null);
		idle();
		assertNull(service.networkManager.findTaskByToken("update"));

		final List<Integer> heard = new ArrayList<Integer>();
		client.setListener((status, task) -> heard.add(task.state));
		client.markReceived(update, null);
		waitFor(() -> heard.contains(103));
		final File apk = new File(PushData.filesDir + "21.apk");
		assertEquals(3000, apk.length());

		client.deleteData(21, true, null);
		idle();
		assertNull(client.getPushData(21, null));
		assertFalse(apk.exists());

		client.startCheckPushData("com.example.game");
		idle();
		assertTrue(service.dataStore.getUnits().contains(service.dataStore.getUnit("com.example.game")));
		client.clearPackageData("com.example.game");
		idle();
		assertEquals(1, service.dataStore.getUnits().size());
	}

	@Test
	public void openUdidBinderAnswersTheIdUdidManagerKeeps() throws Exception {
		PushService service = Robolectric.buildService(PushService.class).create().get();
		idle();
		assertTrue(UdidManager.isInitialized());
		IBinder binder = service.onBind(new Intent("org.OpenUDID.GETUDID"));
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeInt(42);
		data.setDataPosition(0);
		binder.transact(1, data, reply, 0);
		reply.setDataPosition(0);
		assertEquals(42, reply.readInt());
		assertEquals(UdidManager.getUdid(), reply.readString());
		assertNotNull(UdidManager.getUdid());
	}
}
