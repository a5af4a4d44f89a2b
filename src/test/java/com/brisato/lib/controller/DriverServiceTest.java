package com.brisato.lib.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.brisato.lib.BTDevice;
import com.brisato.stubs.BrisatoDriverService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SDK with the driver service stand-in installed (issue 3, jobs 3 and 4). */
@RunWith(RobolectricTestRunner.class)
public class DriverServiceTest {
	static final String DRIVER = "com.brisato.service";

	private Application app;
	private BrisatoDriverService driver;

	/** Records what the game's listeners hear. */
	static class Recorder implements OnKeyListener, OnStickListener, OnSimpleStickListener, OnStateListener,
			ControllerService.OnControllerSeviceListener {
		final List<String> log = new ArrayList<String>();

		Recorder(ControllerService service) {
			service.setKeyListener(this);
			service.setStickListener(this);
			service.setSimpleStickListener(this);
			service.setStateListener(this);
			service.setControllerServiceListener(this);
		}

		public void onControllerKeyDown(int player, int keyCode, ControllerKeyEvent event) {
			log.add("down " + player + " " + keyCode);
		}

		public void onControllerKeyUp(int player, int keyCode, ControllerKeyEvent event) {
			log.add("up " + player + " " + keyCode);
		}

		public void onControllerStickEvent(int player, StickEvent event) {
			log.add("stick " + player);
		}

		public void onLeftStickChanged(int player, float x, float y) {
			log.add("left " + player + " " + x + " " + y);
		}

		public void onRightStickChanged(int player, float x, float y) {
			log.add("right " + player + " " + x + " " + y);
		}

		public void onControllerStateChanged(int player, int state, ControllerDevice device) {
			log.add("state " + player + " " + state + " " + device.getAddress());
		}

		public void onBluetoothStateChanged(int state) {
			log.add("bluetooth " + state);
		}

		public void onControllerServiceReady(boolean ready) {
			log.add("ready " + ready);
		}
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// as on a device: unbinding does not call onServiceDisconnected
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
	}

	/** Installs a driver app: a service for the intent action, signed "0a1b2c". */
	private BrisatoDriverService installDriver(String packageName, String action, boolean systemApp) {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.flags = systemApp ? ApplicationInfo.FLAG_SYSTEM : 0;
		info.signatures = new Signature[] { new Signature("0a1b2c") };
		pm.installPackage(info);
		ComponentName name = new ComponentName(packageName, BrisatoDriverService.class.getName());
		pm.addServiceIfNotPresent(name);
		pm.addIntentFilterForService(name, new IntentFilter(action));
		BrisatoDriverService service = Robolectric.setupService(BrisatoDriverService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BrisatoDriverService.ACTION).setComponent(name), name, service.onBind(null));
		return service;
	}

	private void installDriver(boolean systemApp) {
		driver = installDriver(DRIVER, BrisatoDriverService.ACTION, systemApp);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static MotionEvent stickMotion(int deviceId, float x, float y, float z, float rz, float hatX) {
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		properties.id = 0;
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, x);
		coords.setAxisValue(MotionEvent.AXIS_Y, y);
		coords.setAxisValue(MotionEvent.AXIS_Z, z);
		coords.setAxisValue(MotionEvent.AXIS_RZ, rz);
		coords.setAxisValue(MotionEvent.AXIS_HAT_X, hatX);
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { properties },
				new MotionEvent.PointerCoords[] { coords }, 0, 0, 1f, 1f, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0);
	}

	@Test
	public void driverBecomesPrimaryAndItsEventsReachTheGame() throws Exception {
		installDriver(true);
		ControllerServiceImpl service = (ControllerServiceImpl) Controller.getControllerService(app);
		Recorder game = new Recorder(service);
		service.register();
		idle();

		assertTrue(service.isServiceEnable());
		assertEquals(DRIVER, service.unitManager.primaryUnit.packageName);
		assertEquals(app.getPackageName(), driver.sdkState.getString("package"));

		driver.connectDevice(new BTDevice("00:11:22:33:44:55", 7, 1));
		driver.sendKeyEvents(new ControllerKeyEvent(0, 96, 1), new ControllerKeyEvent(1, 96, 1));
		driver.sendStickEvents(new StickEvent(stickMotion(7, 0.5f, 0f, 0f, -0.25f, 0f), 1, 0));
		driver.setBluetoothState(12);
		idle();
		assertEquals(Arrays.asList("ready true", "state 1 1 00:11:22:33:44:55", "down 1 96", "up 1 96", "stick 1",
				"left 1 0.5 0.0", "right 1 0.0 -0.25", "bluetooth 12"), game.log);
		List devices = service.getDeviceList();
		assertEquals(1, devices.size());
		assertEquals("00:11:22:33:44:55", ((ControllerDevice) devices.get(0)).getAddress());
		assertTrue(service.hasDeviceConnected());

		service.setEnable(false);
		assertFalse(driver.sdkState.getBoolean("enable"));
		service.unregister();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void driverFailingLocalValidationIsBoundOnlyFromThePassList() throws Exception {
		installDriver(false);
		ControllerService refused = Controller.getControllerService(app);
		Recorder game = new Recorder(refused);
		refused.register();
		idle();
		assertFalse(refused.isServiceEnable());
		assertEquals(Arrays.asList("ready false"), game.log);
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

		app.getSharedPreferences("passlist", 0).edit().putString("passlist", DRIVER + "#0a1b2c").commit();
		ControllerService passed = Controller.getControllerService(app);
		game = new Recorder(passed);
		passed.register();
		idle();
		assertTrue(passed.isServiceEnable());
		assertEquals(Arrays.asList("ready true"), game.log);
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void theDriverWithMoreControllersIsPrimaryAndOnlyItsStateReachesTheGame() throws Exception {
		installDriver(true);
		BrisatoDriverService other = installDriver("com.oppo.service", "com.oppo.service", true);
		other.devices.add(new BTDevice("aa:aa", 1, 1));
		other.devices.add(new BTDevice("bb:bb", 2, 2));
		ControllerServiceImpl service = (ControllerServiceImpl) Controller.getControllerService(app);
		Recorder game = new Recorder(service);
		service.register();
		idle();
		assertEquals("com.oppo.service", service.unitManager.primaryUnit.packageName);
		assertEquals(2, service.getDeviceList().size());

		driver.connectDevice(new BTDevice("cc:cc", 3, 3));
		other.connectDevice(new BTDevice("dd:dd", 4, 3));
		driver.sendKeyEvents(new ControllerKeyEvent(0, 97, 3));
		idle();
		assertEquals(Arrays.asList("ready true", "state 3 1 dd:dd", "down 3 97"), game.log);
		assertEquals(4, service.getDeviceList().size());
	}

	@Test
	public void aLostDriverLeavesTheGamepadsToTheSdk() throws Exception {
		installDriver(true);
		ControllerServiceImpl service = (ControllerServiceImpl) Controller.getControllerService(app);
		Recorder game = new Recorder(service);
		service.register();
		idle();
		assertEquals(0, service.externalInputMode);

		shadowOf(app).getBoundServiceConnections().get(0)
				.onServiceDisconnected(new ComponentName(DRIVER, BrisatoDriverService.class.getName()));
		idle();
		assertFalse(service.isServiceEnable());
		assertEquals(1, service.externalInputMode);
		assertEquals(Arrays.asList("ready true", "ready false"), game.log);
	}

	private static String roles(ServiceUnitManager units) {
		StringBuilder roles = new StringBuilder();
		for (Object unit : units.getUnits()) {
			roles.append(((ServiceUnit) unit).packageName).append(' ').append(((ServiceUnit) unit).role).append(", ");
		}
		return roles.toString();
	}

	@Test
	public void choosingTheSupportOrInputDriverKeepsTheOtherRoles() throws Exception {
		installDriver(true);
		installDriver("com.oppo.service", "com.oppo.service", true);
		installDriver("com.brisato.telecom.service", "com.brisato.telecom.service", true);
		ControllerServiceImpl service = (ControllerServiceImpl) Controller.getControllerService(app);
		service.register();
		idle();
		ServiceUnitManager units = service.unitManager;
		assertEquals(DRIVER + " 1, com.brisato.telecom.service 0, com.oppo.service 0, ", roles(units));
		units.setActiveUnit("com.oppo.service", "com.oppo.service", 2);
		units.setActiveUnit("com.brisato.telecom.service", "com.brisato.telecom.service", 2);
		assertEquals(DRIVER + " 1, com.brisato.telecom.service 2, com.oppo.service 0, ", roles(units));
		units.setActiveUnit("com.oppo.service", "com.oppo.service", 3);
		assertEquals(DRIVER + " 1, com.brisato.telecom.service 2, com.oppo.service 3, ", roles(units));
	}

	@Test
	public void aDriverChosenBeforeAllHaveConnectedBecomesPrimary() {
		ServiceUnitManager units = new ServiceUnitManager(app, null);
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = DRIVER;
		ServiceUnit unit = new ServiceUnit(DRIVER, info);
		units.units.add(unit); // bound, not connected yet: no primary, support or input unit
		units.setActiveUnit(DRIVER, DRIVER, 2);
		units.setActiveUnit(DRIVER, DRIVER, 3);
		units.setActiveUnit(DRIVER, DRIVER, 1);
		assertEquals(1, unit.role);
		assertEquals(unit, units.primaryUnit);
	}
}
