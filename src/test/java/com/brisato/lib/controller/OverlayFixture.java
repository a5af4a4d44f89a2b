package com.brisato.lib.controller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brisato.lib.BTDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the cursor, guide and overlay tests share: the game's activity, which records the key and touch
 * events that reach it, and a driver service in the game's own package (which passes local validation)
 * that the SDK binds: it records the calls it gets and keeps the listener that the SDK registers, through
 * which the tests hand it events as a driver does.
 */
public final class OverlayFixture implements InvocationHandler {
	/* the key and touch events that reach the game's activity */
	static final List<String> events = new ArrayList<String>();

	static void record(InputEvent event) {
		if (event instanceof KeyEvent) {
			events.add("key " + ((KeyEvent) event).getAction() + " " + ((KeyEvent) event).getKeyCode());
		} else {
			MotionEvent touch = (MotionEvent) event;
			events.add("touch " + touch.getAction() + " " + (int) touch.getX() + " " + (int) touch.getY());
		}
	}

	public static class GameActivity extends Activity {
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			record(event);
			return super.dispatchKeyEvent(event);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			record(event);
			return super.dispatchTouchEvent(event);
		}
	}

	final Activity activity;
	final List<String> driverCalls = new ArrayList<String>();
	/* the last Bundle each driver method was given, as it was then */
	final Map<String, Bundle> driverBundles = new HashMap<String, Bundle>();
	IBluexListener listener;
	private final Binder binder = new Binder();

	OverlayFixture() {
		this(GameActivity.class);
	}

	OverlayFixture(Class<? extends Activity> activityClass) {
		events.clear();
		Application app = RuntimeEnvironment.getApplication();
		// the cursor's window moves on its own thread: frames must not move the clock there
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		IBluexService driver = (IBluexService) Proxy.newProxyInstance(IBluexService.class.getClassLoader(),
				new Class[] { IBluexService.class }, this);
		binder.attachInterface(driver, "com.brisato.lib.controller.IBluexService");
		ComponentName name = new ComponentName(app.getPackageName(), "com.brisato.push.DriverService");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addServiceIfNotPresent(name);
		pm.addIntentFilterForService(name, new IntentFilter("com.brisato.service"));
		shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
		activity = Robolectric.buildActivity(activityClass).setup().get();
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("asBinder")) {
			return binder;
		}
		StringBuilder call = new StringBuilder(name);
		for (int i = 0; args != null && i < args.length; i++) {
			call.append(' ').append(args[i]);
			if (args[i] instanceof Bundle) {
				driverBundles.put(name, new Bundle((Bundle) args[i]));
			}
		}
		driverCalls.add(call.toString());
		if (name.equals("registerListener")) {
			listener = (IBluexListener) args[0];
		} else if (name.equals("isSupportSdk")) {
			return 100;
		} else if (name.equals("getDeviceList")) {
			return new BTDevice[0];
		}
		Class<?> type = method.getReturnType();
		if (type == boolean.class) {
			return false;
		}
		if (type == int.class) {
			return 0;
		}
		return type == float.class ? (Object) 0f : null;
	}

	/** The SDK as BrisatoUserBaseActivity gets it, registered on the game's activity and bound to the driver. */
	ControllerServiceImpl register(boolean vrMode, boolean autoGuide) throws ControllerServiceException {
		ControllerServiceImpl service = (ControllerServiceImpl) Controller.getControllerService();
		service.setVRMode(vrMode);
		service.setAutoGameGuide(autoGuide);
		service.register(activity);
		runFor(100, null);
		return service;
	}

	void keys(int... actionAndCodes) throws Exception {
		ControllerKeyEvent[] events = new ControllerKeyEvent[actionAndCodes.length / 2];
		for (int i = 0; i < events.length; i++) {
			events[i] = new ControllerKeyEvent(actionAndCodes[2 * i], actionAndCodes[2 * i + 1], 1);
		}
		listener.onKeyEvent(events);
	}

	/** A stick event of player 1: left stick (x, y), right stick (z, rz). */
	void stick(float x, float y, float z, float rz) throws Exception {
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, x);
		coords.setAxisValue(MotionEvent.AXIS_Y, y);
		coords.setAxisValue(MotionEvent.AXIS_Z, z);
		coords.setAxisValue(MotionEvent.AXIS_RZ, rz);
		long now = SystemClock.uptimeMillis();
		MotionEvent motion = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
				new MotionEvent.PointerProperties[] { properties }, new MotionEvent.PointerCoords[] { coords }, 0, 0,
				1f, 1f, 3, 0, InputDevice.SOURCE_JOYSTICK, 0);
		listener.onStickEvent(new StickEvent[] { new StickEvent(motion, 1, 0) });
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets ms go by, running what the game's Handler and the cursor's thread have due. */
	static void runFor(long ms, CursorService cursor) {
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		for (int i = 0; i < 3; i++) {
			WindowCursor windowCursor = (WindowCursor) cursor;
			if (windowCursor != null && windowCursor.cursorThread != null) {
				shadowOf(windowCursor.cursorThread.getLooper()).idle();
			}
			idle();
		}
	}

	/** The image views that the SDK has added to the window manager. */
	static List<ImageView> overlays() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		List<ImageView> views = new ArrayList<ImageView>();
		for (View view : wm.getViews()) {
			if (view instanceof ImageView) {
				views.add((ImageView) view);
			}
		}
		return views;
	}
}
