package com.brisato.lib.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brisato.lib.BTDevice;
import com.brisato.lib.SystemUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * The SDK's core: it binds the Brisato driver services (ServiceUnitManager),
 * handles generic Android gamepads itself (GenericDeviceManager), keeps the
 * input state, and hands keys, sticks and state changes to the game's
 * listeners on the game's Handler, through the cursor, the image overlay
 * and the game guide where they take part.
 */
public final class ControllerServiceImpl implements IControllerInternalService, CombKeyService {
	static final int DEFAULT_MOUSE_SPEED = 10;
	static final int STATE_CONNECTED = 1;

	/**
	 * What the driver services and their connection report to the SDK.
	 */
	interface ServiceCallback {
		Bundle[] getBundleData(Bundle bundle);

		int[] getCurrentCursorState();

		int getEnterKeyCode();

		String getPackageName();

		Bundle getState();

		String getToken();

		boolean isCursorReady();

		boolean isCursorShow();

		int isEnable();

		boolean isEnableLR2();

		int isIME();

		void onAccEvent(AccEvent[] events);

		void onBluetoothStateChange(int state);

		void onControllerStateChange(int playerOrder, int state, BTDevice device);

		void onCursorSpeedChanged(int speed, int interval);

		void onError(String msg);

		void onErrorReportReady(int playerOrder, String msg);

		void onExternalDeviceUpdate(BTDevice[] devices);

		void onGyroEvent(GyroEvent[] events);

		void onInputViewResult(String input, int code);

		void onKeyEvent(ControllerKeyEvent[] events);

		void onKeyStateUpdate(int playerOrder, int[] states);

		void onMotionSenseDataChanged(Bundle bundle);

		void onMouseEvent(Bundle bundle);

		void onRevCtrlCmd(Bundle bundle);

		void onStickEvent(StickEvent[] events);

		void onTouchEvent(Bundle bundle);

		void onVirtualServiceState(int state);

		void setCursorModeForce(boolean show);

		void onNoServiceFound();

		void onServiceConnectResult(int result);
	}

	private Context mContext;
	private Handler mHandler;
	final ControllerConfig config = new ControllerConfig();
	ServiceUnitManager unitManager;
	GenericDeviceManager deviceManager;
	final InputStateTracker inputTracker = new InputStateTracker();
	WindowCursor cursor;
	ImageOverlay imageOverlay;
	GuideController guideController;
	private DpadServiceImpl dpadService;
	private StickSimServiceImpl stickSimService;

	/* 1: the SDK handles every key of a generic gamepad itself (no driver service) */
	int externalInputMode = 0;
	boolean playerOrderEnabled = false;
	/* the generic gamepads connected to this SDK, and those the driver reports */
	List<BTDevice> btDeviceList = new ArrayList<BTDevice>();

	private boolean serviceEnable = false;
	private boolean enable = true;
	private boolean close = true;
	private boolean autoGameGuide = false;
	private boolean guideShown = false;
	private boolean vrMode = false;
	private boolean enableL2R2 = false;
	private boolean autoDriverCheck = false;

	private OnKeyListener keyListener;
	private OnStickListener stickListener;
	private OnSimpleStickListener simpleStickListener;
	private OnStateListener stateListener;
	private OnControllerSeviceListener serviceListener;
	private OnAccListener accListener;
	private OnGyroListener gyroListener;
	private OnCombKeyListener combKeyListener;

	ControllerServiceImpl(Context context) {
		mContext = context;
		config.setToken(UUID.randomUUID().toString());
		config.setEnable(true);
	}

	final Context getContext() {
		return mContext;
	}

	final Handler getHandler() {
		return mHandler;
	}

	final boolean isClose() {
		return close;
	}

	/**
	 * Whether the SDK can put key and touch events into the game's activity.
	 */
	final boolean isSupportEnable() {
		return mContext instanceof Activity;
	}

	final int getMouseSpeed() {
		int speed = 0;
		if (serviceEnable && unitManager != null) {
			try {
				speed = unitManager.getServiceProxy().getMouseSpeed();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return speed > 0 ? speed : DEFAULT_MOUSE_SPEED;
	}

	/**
	 * The controllers that the driver services report.
	 */
	final List<ControllerDevice> getDeviceList() throws ControllerServiceException {
		List<ControllerDevice> devices = new ArrayList<ControllerDevice>();
		if (unitManager == null) {
			return devices;
		}
		try {
			BTDevice[] list = unitManager.getServiceProxy().getDeviceList();
			for (BTDevice device : list) {
				devices.add(new ControllerDevice(device));
			}
		} catch (RemoteException e) {
			throw new ControllerServiceException("driver service failed: " + e);
		}
		return devices;
	}

	/* ---------------------------------------------------------- ControllerService */

	@Override
	public void register(Context context) throws ControllerServiceException {
		if (context == null) {
			throw new ControllerServiceException("context is null");
		}
		mContext = context;
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}
		close = false;
		config.setPackage(context.getPackageName());
		config.setSdkVersion(SystemUtils.getSdkVersion());
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			config.setAppVersionCode(info.versionCode);
			config.setAppVersionName(info.versionName);
			config.setAppName(String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (unitManager == null) {
			unitManager = new ServiceUnitManager(context, new UnitCallback());
		}
		if (deviceManager == null) {
			deviceManager = new GenericDeviceManager(this);
		}
		unitManager.connectServices(null);
		deviceManager.startScan();
	}

	@Override
	public void register() throws ControllerServiceException {
		register(mContext);
	}

	@Override
	public void unregister() {
		close = true;
		serviceEnable = false;
		if (unitManager != null) {
			unitManager.unbindAll();
		}
		if (cursor != null) {
			cursor.release();
		}
		if (guideController != null) {
			guideController.removeGuide();
		}
		if (imageOverlay != null) {
			imageOverlay.dismiss();
		}
		inputTracker.clear();
	}

	@Override
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void setEnable(boolean enable) {
		this.enable = enable;
		config.setEnable(enable);
		updateSdkState();
		if (enable && autoDriverCheck && !close && !serviceEnable && unitManager != null && !unitManager.hasUnits()
				&& ServiceUnitManager.isServiceAvailable(mContext)) {
			GlobalLog.d("DRIVER FOUND, CONNECTING");
			unitManager.connectServices(null);
		}
	}

	@Override
	public boolean isServiceEnable() {
		return serviceEnable;
	}

	@Override
	public boolean hasDeviceConnected() {
		if (!btDeviceList.isEmpty()) {
			return true;
		}
		if (serviceEnable && unitManager != null) {
			try {
				return unitManager.getServiceProxy().hasDeviceConnected() > 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean handleExternalInput(InputEvent event) {
		return !close && deviceManager != null && deviceManager.handleExternalInput(event);
	}

	@Override
	public boolean checkBrisatoInstall(Context context, boolean isBack) {
		return ServiceUnitManager.isServiceAvailable(context);
	}

	@Override
	public void setKeyListener(OnKeyListener listener) {
		keyListener = listener;
	}

	@Override
	public void setStickListener(OnStickListener listener) {
		stickListener = listener;
	}

	@Override
	public void setSimpleStickListener(OnSimpleStickListener listener) {
		simpleStickListener = listener;
	}

	@Override
	public void setStateListener(OnStateListener listener) {
		stateListener = listener;
	}

	@Override
	public void setControllerServiceListener(OnControllerSeviceListener listener) {
		serviceListener = listener;
	}

	@Override
	public void setAccListener(OnAccListener listener) {
		accListener = listener;
	}

	@Override
	public void setGyroListener(OnGyroListener listener) {
		gyroListener = listener;
	}

	@Override
	public void setCombKeyListener(OnCombKeyListener listener) {
		combKeyListener = listener;
	}

	@Override
	public void setAutoGameGuide(boolean autoGameGuide) {
		this.autoGameGuide = autoGameGuide;
		config.setAutoGameGuide(autoGameGuide);
	}

	@Override
	public void setVRMode(boolean vrMode) {
		if (cursor != null && vrMode != this.vrMode && !cursor.isCursorShow()) {
			cursor = null;
		}
		this.vrMode = vrMode;
		config.setVRMode(vrMode);
	}

	@Override
	public void setEnableL2R2(boolean enable) {
		enableL2R2 = enable;
		config.setEnableLr2(enable);
		updateSdkState();
	}

	@Override
	public void setAutoDriverCheck(boolean autoCheck) {
		autoDriverCheck = autoCheck;
	}

	@Override
	public void setSupportStickHatMode(boolean support) {
		config.getBundleData().putBoolean("stick_hat_mode", support);
		updateSdkState();
	}

	/* ---------------------------------------------------------- IControllerInternalService */

	@Override
	public CursorService getCursorService() {
		if (cursor == null) {
			cursor = vrMode ? new CursorOverlay(this, 0.004f) : new WindowCursor(this);
		}
		return cursor;
	}

	@Override
	public DpadService getDpadService() {
		if (dpadService == null) {
			dpadService = new DpadServiceImpl(this);
		}
		return dpadService;
	}

	@Override
	public StickSimService getStickSimService() {
		if (stickSimService == null) {
			stickSimService = new StickSimServiceImpl(this);
		}
		return stickSimService;
	}

	/* ---------------------------------------------------------- input and state */

	private void post(Runnable task) {
		if (mHandler != null) {
			mHandler.post(task);
		} else {
			task.run();
		}
	}

	/**
	 * The config bundle to the driver service.
	 */
	final void updateSdkState() {
		if (serviceEnable && unitManager != null) {
			try {
				unitManager.getServiceProxy().updateSdkState(config.getBundleData());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	final void pushItem(PushItem item) {
		if (serviceEnable && unitManager != null) {
			try {
				unitManager.getServiceProxy().handleExternalInput2(item.data, config.getBundleData());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	final void notifyCursorShow(boolean show, int mode) {
		config.setMouseShow(show);
		if (serviceEnable && unitManager != null) {
			try {
				unitManager.getServiceProxy().setCursorState(config.getBundleData().getString("package"), show, mode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		updateSdkState();
	}

	/**
	 * The image overlay's result (1 confirmed, 0 dismissed) to the driver service.
	 */
	final void onOverlayResult(int result, int keyCode) {
		Bundle bundle = new Bundle();
		bundle.putString("cmd", "overlay_result");
		bundle.putInt("result", result);
		bundle.putInt("keycode", keyCode);
		if (unitManager != null) {
			try {
				unitManager.getServiceProxy().sendCtrlCmd(bundle);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A generic gamepad that the SDK handles itself has connected.
	 */
	final void addGeneralDevice(GeneralDevice device) {
		for (Iterator<BTDevice> i = btDeviceList.iterator(); i.hasNext();) {
			if (device.equals(new ControllerDevice(i.next()))) {
				return;
			}
		}
		device.playerOrder = btDeviceList.size() + 1;
		btDeviceList.add(new BTDevice(device.getAddress(), device.getDeviceId(), device.getPlayerOrder()));
		if (deviceManager != null) {
			deviceManager.refreshPlayerOrders();
		}
		onControllerConnected(device.getPlayerOrder(), STATE_CONNECTED, device);
	}

	private void onControllerConnected(final int playerOrder, final int state, final ControllerDevice device) {
		if (close) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (stateListener != null) {
					stateListener.onControllerStateChanged(playerOrder, state, device);
				}
			}
		});
		if (state == STATE_CONNECTED && autoGameGuide && !guideShown && mContext != null && mHandler != null) {
			guideShown = true;
			if (guideController == null) {
				guideController = new GameGuideManager(mContext, mHandler, 0.004f);
			}
			config.setGameGuideShow(guideController.showGuide("brisato_guide"));
		}
	}

	final void dispatchKeyEvent(final ControllerKeyEvent event) {
		if (event == null || close) {
			return;
		}
		if (!inputTracker.handleKeyEvent(event) || !enable) {
			return;
		}
		if (imageOverlay != null && imageOverlay.onKeyEvent(event)) {
			return;
		}
		if (guideController != null && guideController.isGuideShowing() && event.getAction() == KeyEvent.ACTION_DOWN) {
			guideController.removeGuide();
		}
		if (cursor != null && (cursor.isCursorShow() || cursor.isDpadMode())) {
			final InputEvent transEvent = cursor.translateKeyEvent(event);
			if (transEvent != null) {
				post(new Runnable() {
					@Override
					public void run() {
						injectInputEvent(transEvent);
					}
				});
				return;
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (keyListener == null) {
					return;
				}
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					keyListener.onControllerKeyDown(event.getPlayerOrder(), event.getKeyCode(), event);
				} else {
					keyListener.onControllerKeyUp(event.getPlayerOrder(), event.getKeyCode(), event);
				}
			}
		});
	}

	/* A key or touch of the cursor or dpad mode, into the game's activity */
	private void injectInputEvent(InputEvent event) {
		if (!(mContext instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) mContext;
		if (event instanceof KeyEvent) {
			activity.dispatchKeyEvent((KeyEvent) event);
		} else if (event instanceof MotionEvent) {
			activity.dispatchTouchEvent((MotionEvent) event);
		}
	}

	final void dispatchStickEvents(StickEvent[] events) {
		if (events == null || close) {
			return;
		}
		for (final StickEvent event : events) {
			if (event == null) {
				continue;
			}
			inputTracker.updateStick(event.getPlayerOrder(), event);
			if (!enable) {
				continue;
			}
			if (cursor != null && cursor.isAutoCursorMode()) {
				cursor.refreshAutoCursor();
			}
			if (cursor != null && cursor.isCursorShow()) {
				cursor.onStickEvent(event);
			}
			post(new Runnable() {
				@Override
				public void run() {
					int player = event.getPlayerOrder();
					if (stickListener != null) {
						stickListener.onControllerStickEvent(player, event);
					}
					if (simpleStickListener != null) {
						if (event.getLeftStickState()) {
							simpleStickListener.onLeftStickChanged(player, event.getRawLX(), event.getRawLY());
						}
						if (event.getRightStickState()) {
							simpleStickListener.onRightStickChanged(player, event.getRawRX(), event.getRawRY());
						}
					}
				}
			});
		}
	}

	final void dispatchMouseEvent(MouseEvent event) {
		if (cursor != null && cursor.isCursorShow()) {
			cursor.sendMoveMessage((int) event.getX(), (int) event.getY(), false);
		}
	}

	private void notifyServiceReady(final boolean ready) {
		post(new Runnable() {
			@Override
			public void run() {
				if (serviceListener != null) {
					serviceListener.onControllerServiceReady(ready);
				}
			}
		});
	}

	/**
	 * The driver services' side, as ServiceUnitManager and its listener proxies call it.
	 */
	final class UnitCallback implements ServiceCallback {
		@Override
		public Bundle[] getBundleData(Bundle bundle) {
			List<ServiceUnit> units = unitManager != null ? unitManager.getUnits() : new ArrayList<ServiceUnit>();
			Bundle[] bundles = new Bundle[units.size()];
			for (int i = 0; i < bundles.length; i++) {
				bundles[i] = units.get(i).getBundle();
			}
			return bundles;
		}

		@Override
		public int[] getCurrentCursorState() {
			if (cursor == null) {
				return new int[] { -1, -1, 0 };
			}
			return new int[] { cursor.getCurrentX(), cursor.getCurrentY(), cursor.isCursorShow() ? 1 : 0 };
		}

		@Override
		public int getEnterKeyCode() {
			return config.getBundleData().getInt("enter_key", KeyEvent.KEYCODE_BUTTON_X);
		}

		@Override
		public String getPackageName() {
			return mContext != null ? mContext.getPackageName() : null;
		}

		@Override
		public Bundle getState() {
			return config.getBundleData();
		}

		@Override
		public String getToken() {
			return config.getBundleData().getString("token");
		}

		@Override
		public boolean isCursorReady() {
			return cursor != null && cursor.isCursorReady();
		}

		@Override
		public boolean isCursorShow() {
			return cursor != null && cursor.isCursorShow();
		}

		@Override
		public int isEnable() {
			return enable && !close ? 1 : 0;
		}

		@Override
		public boolean isEnableLR2() {
			return enableL2R2;
		}

		@Override
		public int isIME() {
			return config.getBundleData().getBoolean("isime") ? 1 : 0;
		}

		@Override
		public void onAccEvent(AccEvent[] events) {
			if (events == null || close || !enable) {
				return;
			}
			for (final AccEvent event : events) {
				post(new Runnable() {
					@Override
					public void run() {
						if (accListener != null && event != null) {
							accListener.onControllerAccEvent(event.getPlayerOrder(), event);
						}
					}
				});
			}
		}

		@Override
		public void onBluetoothStateChange(final int state) {
			post(new Runnable() {
				@Override
				public void run() {
					if (stateListener != null) {
						stateListener.onBluetoothStateChanged(state);
					}
				}
			});
		}

		@Override
		public void onControllerStateChange(int playerOrder, int state, BTDevice device) {
			onControllerConnected(playerOrder, state, device != null ? new ControllerDevice(device) : null);
		}

		@Override
		public void onCursorSpeedChanged(int speed, int interval) {
			if (cursor != null) {
				cursor.setSensitivity(speed, interval);
			}
		}

		@Override
		public void onError(String msg) {
			GlobalLog.e("DRIVER ERROR: " + msg);
		}

		@Override
		public void onErrorReportReady(int playerOrder, String msg) {
			GlobalLog.e("DRIVER ERROR REPORT " + playerOrder + ": " + msg);
		}

		@Override
		public void onExternalDeviceUpdate(BTDevice[] devices) {
			List<BTDevice> list = new ArrayList<BTDevice>();
			if (devices != null) {
				for (BTDevice device : devices) {
					list.add(device);
				}
			}
			btDeviceList = list;
			if (deviceManager != null) {
				deviceManager.refreshPlayerOrders();
			}
		}

		@Override
		public void onGyroEvent(GyroEvent[] events) {
			if (events == null || close || !enable) {
				return;
			}
			for (final GyroEvent event : events) {
				post(new Runnable() {
					@Override
					public void run() {
						if (gyroListener != null && event != null) {
							gyroListener.onControllerGyroEvent(event.getPlayerOrder(), event);
						}
					}
				});
			}
		}

		@Override
		public void onInputViewResult(String input, int code) {
			GlobalLog.d("INPUT VIEW RESULT: " + code);
		}

		@Override
		public void onKeyEvent(ControllerKeyEvent[] events) {
			if (events != null) {
				for (ControllerKeyEvent event : events) {
					dispatchKeyEvent(event);
				}
			}
		}

		@Override
		public void onKeyStateUpdate(int playerOrder, int[] states) {
			GlobalLog.d("KEY STATE UPDATE: " + playerOrder);
		}

		@Override
		public void onMotionSenseDataChanged(Bundle bundle) {
			GlobalLog.d("MOTION SENSE DATA: " + bundle);
		}

		@Override
		public void onMouseEvent(Bundle bundle) {
			if (cursor != null && bundle != null) {
				cursor.sendMoveMessage(bundle.getInt("x"), bundle.getInt("y"), bundle.getBoolean("relative"));
			}
		}

		@Override
		public void onRevCtrlCmd(Bundle bundle) {
			if (bundle == null || mContext == null || bundle.getString("image") == null) {
				return;
			}
			if (imageOverlay == null) {
				imageOverlay = new ImageOverlay(mContext, mHandler, ControllerServiceImpl.this);
			}
			imageOverlay.show(bundle.getInt("keycode", -1), bundle.getString("image"));
		}

		@Override
		public void onStickEvent(StickEvent[] events) {
			dispatchStickEvents(events);
		}

		@Override
		public void onTouchEvent(Bundle bundle) {
			GlobalLog.d("TOUCH EVENT: " + bundle);
		}

		@Override
		public void onVirtualServiceState(int state) {
			GlobalLog.d("VIRTUAL SERVICE STATE: " + state);
		}

		@Override
		public void setCursorModeForce(boolean show) {
			CursorService cursorService = getCursorService();
			if (show) {
				cursorService.createCursor();
			} else {
				cursorService.hideCursor();
			}
		}

		@Override
		public void onNoServiceFound() {
			GlobalLog.d("NO DRIVER SERVICE, HANDLING GAMEPADS IN THE SDK");
			serviceEnable = false;
			externalInputMode = 1;
			notifyServiceReady(false);
		}

		@Override
		public void onServiceConnectResult(int result) {
			serviceEnable = result == 1 && !close;
			if (serviceEnable) {
				try {
					externalInputMode = unitManager.getServiceProxy().isSupportExternalEvent();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				updateSdkState();
				if (deviceManager != null) {
					deviceManager.refreshPlayerOrders();
				}
			} else {
				externalInputMode = 1;
			}
			notifyServiceReady(serviceEnable);
		}
	}
}
