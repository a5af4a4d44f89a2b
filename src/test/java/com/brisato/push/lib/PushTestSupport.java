package com.brisato.push.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.brisato.stubs.FileServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The push server (FileServer) and the waits the push tests share. */
final class PushTestSupport {
	static final byte[] PNG = readPng();

	static byte[] readPng() {
		try {
			return Files.readAllBytes(new File("src/main/assets/brisato_guide.png").toPath());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static void write(File root, String path, byte[] content) throws IOException {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(content);
		out.close();
	}

	/** Starts a FileServer on root and points PushUrlProvider at it. */
	static FileServer startServer(File root) throws IOException {
		FileServer server = new FileServer(root);
		server.start();
		System.setProperty("brisato.push.server", server.baseUrl());
		return server;
	}

	/** Creates PushService; a bind to "com.brisato.push.service" (PushServiceClient.bind) gets its binder. */
	static PushService createBoundService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.brisato.push.service");
		PushService service = Robolectric.buildService(PushService.class, intent).create().get();
		shadowOf(Looper.getMainLooper()).idle();
		ComponentName name = new ComponentName(app, PushService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(intent).setComponent(name), name,
				service.onBind(intent));
		return service;
	}

	static void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity");
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static boolean requested(FileServer server, String path) {
		for (String r : server.requests()) {
			if (r.contains(path)) {
				return true;
			}
		}
		return false;
	}
}
