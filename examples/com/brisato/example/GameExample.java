/*
 * Starts the Brisato SDK as a game does, with Robolectric as its Android host (the host's part only):
 * the game's activity (a subclass of JniBrisatoActivity whose native callbacks, which a game's library
 * would supply, are written here in Java and print what they receive), the driver service stand-in
 * (stubs/com/brisato/stubs/BrisatoDriverService) installed as the app for "com.brisato.service", the
 * push server stand-in (stubs/com/brisato/stubs/FileServer) on 127.0.0.1, then the game's activity,
 * BrisatoRecomd's service for it and the login screen, printing what the SDK reports as they start.
 *
 * Run from the project's root: mvn -B -q process-test-classes exec:exec@example
 */
package com.brisato.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.brisato.lib.BTDevice;
import com.brisato.lib.controller.ControllerDevice;
import com.brisato.lib.controller.ControllerKeyEvent;
import com.brisato.payment.BrisatoAccount;
import com.brisato.payment.BrisatoPayment;
import com.brisato.payment.BrisatoPaymentService;
import com.brisato.payment.OnLoginProcessListener;
import com.brisato.payment.PaymentOrder;
import com.brisato.payment.UserLoginActivity;
import com.brisato.push.lib.BrisatoRecomd;
import com.brisato.push.lib.BrisatoRecomdService;
import com.brisato.push.lib.PushService;
import com.brisato.stubs.BrisatoDriverService;
import com.brisato.stubs.FileServer;

import cn.valritia.brisato.JniBrisatoActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GameExample {

	/** The game's activity; its native callbacks, in Java. */
	public static class Game extends JniBrisatoActivity {
		@Override
		public void onControllerServiceReady(boolean isSucc) {
			super.onControllerServiceReady(isSucc);
			System.out.println("game: controller service ready: " + isSucc);
		}

		@Override
		public void onControllerStateChanged(int playerOrder, int state, ControllerDevice device) {
			System.out.println("game: controller " + device.getAddress() + " player " + playerOrder + " state " + state);
		}

		@Override
		public void onLeftStickChanged(int player, float rawX, float rawY) {
			System.out.println("game: left stick of player " + player + ": " + rawX + ", " + rawY);
		}

		@Override
		public void onRightStickChanged(int player, float rawX, float rawY) {
			System.out.println("game: right stick of player " + player + ": " + rawX + ", " + rawY);
		}

		@Override
		public void onControllerKeyDown(int playerOrder, int keyCode, ControllerKeyEvent event) {
			System.out.println("game: key down " + keyCode + " of player " + playerOrder);
		}

		@Override
		public void onControllerKeyUp(int playerOrder, int keyCode, ControllerKeyEvent event) {
			System.out.println("game: key up " + keyCode + " of player " + playerOrder);
		}

		@Override
		public void onPaymentStateUpdate(String tag, int state, PaymentOrder order) {
			System.out.println("game: payment " + tag + " state " + state + " (paid is " + PaymentOrder.PAYMENT_STATE_CLIENT_SUCC + ")");
		}
	}

	public static void main(String[] args) {
		int failures = 0;
		for (Failure failure : JUnitCore.runClasses(GameExample.class).getFailures()) {
			System.out.println(failure.getTrace());
			failures++;
		}
		System.exit(failures == 0 ? 0 : 1);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Installs the driver stand-in as the system app "com.brisato.service". */
	private static BrisatoDriverService installDriver(Application app) {
		PackageInfo info = new PackageInfo();
		info.packageName = BrisatoDriverService.ACTION;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName name = new ComponentName(info.packageName, BrisatoDriverService.class.getName());
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
		shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(BrisatoDriverService.ACTION));
		BrisatoDriverService driver = Robolectric.setupService(BrisatoDriverService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BrisatoDriverService.ACTION).setComponent(name), name, driver.onBind(null));
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		return driver;
	}

	/** The push server stand-in, answering checkpushmessage with a server time and getpushmessage with one message. */
	private static FileServer startPushServer() throws Exception {
		File root = Files.createTempDirectory("push-server").toFile();
		write(new File(root, "PushApp/checkpushmessage"), "1000");
		write(new File(root, "PushApp/getpushmessage"), "{\"msgCount\":1,\"msgList\":[{\"id\":1,\"type\":1,\"imgid\":1,"
				+ "\"title\":\"New level\",\"content\":\"Play it now\",\"url\":\"http://127.0.0.1/level\"}]}");
		FileServer server = new FileServer(root);
		server.start();
		System.setProperty("brisato.push.server", server.baseUrl());
		return server;
	}

	private static void write(File file, String content) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BrisatoDriverService driver = installDriver(app);
		FileServer pushServer = startPushServer();
		System.out.println("host: driver stand-in installed, push server stand-in at " + pushServer.baseUrl());

		ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
		Game game = controller.get();
		idle();
		System.out.println("sdk: controller service enabled: " + game.getControllerService().isServiceEnable());
		driver.connectDevice(new BTDevice("00:11:22:33:44:55", 7, 1));
		driver.sendKeyEvents(new ControllerKeyEvent(0, 96, 1), new ControllerKeyEvent(1, 96, 1));
		idle();
		System.out.println("sdk: a gamepad is connected: " + JniBrisatoActivity.isUserPad());
		game.unLock();
		idle();

		BrisatoRecomdService recomd = BrisatoRecomd.getBrisatoRecomdService(game);
		recomd.initialize();
		idle();
		for (Intent started = shadowOf(game).getNextStartedService(); started != null; started = shadowOf(game).getNextStartedService()) {
			System.out.println("sdk: service started: " + started.getComponent().getClassName());
		}
		Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		for (int i = 0; i < 100 && pushServer.requests().size() < 2; i++) {
			Thread.sleep(50);
			idle();
		}
		System.out.println("sdk: push service asked the push server: " + pushServer.requests());

		BrisatoPaymentService payment = BrisatoPayment.getPaymentService();
		payment.registerService(game);
		payment.startLogin(new OnLoginProcessListener() {
			public void onLoginRes(BrisatoAccount account, int result) {
				System.out.println("game: login result " + result);
			}
		});
		Intent login = shadowOf(app).getNextStartedActivity();
		System.out.println("sdk: login screen asked for: " + login.getAction());
		UserLoginActivity loginScreen = Robolectric.buildActivity(UserLoginActivity.class, login).setup().get();
		idle();
		System.out.println("sdk: login screen open: " + !loginScreen.isFinishing());

		recomd.exit();
		controller.pause().stop().destroy();
		idle();
		System.out.println("sdk: game closed, controller service enabled: " + game.getControllerService().isServiceEnable());
		pushServer.stop();
	}
}
