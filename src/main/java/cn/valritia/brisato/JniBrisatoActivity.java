/*
 * Base activity that connects a game controller service and a payment service to native code.
 * onCreate stores the running instance in the static field me, which the static entry points AD,
 * startPaymentProcess and isUserPad read, so those depend on onCreate having run. The key, left
 * and right stick and payment-state callbacks are native methods, so those events go straight to
 * native code, while the other listener callbacks do nothing. onPause and onResume switch the
 * controller service off and on and, when screen-on mode is active, drop or restore the
 * keep-screen-on window flag.
 */
package cn.valritia.brisato;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.brisato.lib.controller.AccEvent;
import com.brisato.lib.controller.CombKeyService;
import com.brisato.lib.controller.ContinuesKeyService;
import com.brisato.lib.controller.ControllerDevice;
import com.brisato.lib.controller.ControllerKeyEvent;
import com.brisato.lib.controller.ControllerService;
import com.brisato.lib.controller.ControllerServiceException;
import com.brisato.lib.controller.CursorService;
import com.brisato.lib.controller.DpadService;
import com.brisato.lib.controller.GyroEvent;
import com.brisato.lib.controller.OnAccListener;
import com.brisato.lib.controller.OnGyroListener;
import com.brisato.lib.controller.OnKeyListener;
import com.brisato.lib.controller.OnSimpleStickListener;
import com.brisato.lib.controller.OnStateListener;
import com.brisato.lib.controller.OnStickListener;
import com.brisato.lib.controller.SimpleControllerActivity;
import com.brisato.lib.controller.StickEvent;
import com.brisato.lib.controller.StickSimService;
import com.brisato.payment.BrisatoPayment;
import com.brisato.payment.BrisatoPaymentService;
import com.brisato.payment.OnPaymentResultListener;
import com.brisato.payment.PaymentOrder;

public abstract class JniBrisatoActivity extends SimpleControllerActivity
		implements OnKeyListener, OnStickListener, OnStateListener, CombKeyService.OnCombKeyListener,
		ControllerService.OnControllerSeviceListener, OnAccListener, OnGyroListener, OnSimpleStickListener,
		OnPaymentResultListener {
	private static final String TAG = "ControllerActivity";
	/**
	 * Instance from the most recent onCreate; it is not cleared in onDestroy, and while it is null
	 * isUserPad returns false.
	 */
	private static JniBrisatoActivity me;
	private static int count = 1;
	private BrisatoPaymentService brisatoPaymentService;
	/**
	 * Records the last setScreenOnMode choice; onPause and onResume only touch the keep-screen-on
	 * flag while it is true.
	 */
	private boolean isScreenOn = true;
	/**
	 * Holds the result passed to onControllerServiceReady and stays false until that callback
	 * arrives.
	 */
	private boolean isServiceEnable = false;

	/**
	 * Returns the current instance typed as Object, or null before the first onCreate.
	 */
	public static Object AD() {
		return me;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the inherited flag already holds this value while the base
		// class's onCreate runs.
		isAutoCheckDriver = false;
		super.onCreate(savedInstanceState);
		me = this;
		// A Handler built with no arguments binds to the calling thread's looper, which is the
		// main thread here because onCreate runs there.
		mControllerService.setHandler(new Handler());
		mControllerService.setAutoGameGuide(true);
		initBrisatoService();
		brisatoPaymentService = BrisatoPayment.getPaymentService();
		// The payment service is fetched and registered here and again in every onResume.
		brisatoPaymentService.registerService(this);
	}

	@Override
	public void onControllerServiceReady(boolean isSucc) {
		isServiceEnable = isSucc;
		// Stick hat mode is turned on whether or not the service reported success.
		getControllerService().setSupportStickHatMode(true);
	}

	@Override
	protected void initBrisatoService() {
		// Every listener points at this activity and is attached before register(this), so each
		// one is already in place once the service starts sending events.
		mControllerService.setKeyListener(this);
		mControllerService.setStickListener(this);
		mControllerService.setSimpleStickListener(this);
		mControllerService.setStateListener(this);
		mControllerService.setControllerServiceListener(this);
		mControllerService.setAccListener(this);
		mControllerService.setGyroListener(this);
		mCombKeyService.setCombKeyListener(this);

		try {
			mControllerService.register(this);
		} catch (ControllerServiceException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mControllerService != null) {
			mControllerService.unregister();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mControllerService != null) {
			mControllerService.setEnable(false);
		}
		// When screen-on mode is off, setScreenOnMode has already cleared the flag, so there is
		// nothing to undo.
		if (isScreenOn) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void startCursorMode(int resId) {
		getCursorSerivce().createCursor(resId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		brisatoPaymentService = BrisatoPayment.getPaymentService();
		brisatoPaymentService.registerService(this);
		if (mControllerService != null) {
			mControllerService.setEnable(true);
		}
		if (isScreenOn) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	protected void setScreenOnMode(boolean on) {
		// Clearing and then setting leaves FLAG_KEEP_SCREEN_ON set, whatever state it was in
		// before.
		if (on) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Stored so that later pause and resume cycles follow this choice.
		isScreenOn = on;
	}

	@Override
	public boolean isControllerServiceEnable() {
		return isServiceEnable;
	}

	@Override
	public ControllerService getControllerService() {
		return mControllerService;
	}

	@Override
	public CombKeyService getCombKeyService() {
		return mCombKeyService;
	}

	@Override
	public StickSimService getStickSimService() {
		return mStickSimService;
	}

	@Override
	public ContinuesKeyService getContinuesKeyService() {
		return mContinuesKeyService;
	}

	@Override
	public CursorService getCursorSerivce() {
		return mCursorService;
	}

	@Override
	public DpadService getDpadService() {
		return mDpadService;
	}

	/**
	 * The combination-key, gyro, accelerometer, state, Bluetooth and full stick-event callbacks
	 * are accepted and ignored; a subclass can override them.
	 */
	@Override
	public void onCombKeyEventStart(String token, int playerOrder, CombKeyService.CombKey key) {
	}

	@Override
	public void onCombKeyEventOver(String token, int playerOrder, CombKeyService.CombKey key) {
	}

	@Override
	public void onControllerGyroEvent(int player, GyroEvent event) {
	}

	@Override
	public void onControllerAccEvent(int playerOrder, AccEvent event) {
	}

	@Override
	public void onControllerStateChanged(int playerOrder, int state, ControllerDevice device) {
	}

	@Override
	public void onBluetoothStateChanged(int state) {
	}

	@Override
	public void onControllerStickEvent(int playerOrder, StickEvent event) {
	}

	/**
	 * These callbacks have no Java body, so a native library that provides them must be loaded
	 * before events arrive, or Java throws UnsatisfiedLinkError.
	 */
	@Override
	public native void onRightStickChanged(int player, float rawX, float rawY);

	@Override
	public native void onLeftStickChanged(int player, float rawX, float rawY);

	@Override
	public native void onControllerKeyDown(int playerOrder, int keyCode, ControllerKeyEvent event);

	@Override
	public native void onControllerKeyUp(int playerOrder, int keyCode, ControllerKeyEvent event);

	@Override
	public native void onPaymentStateUpdate(String tag, int state, PaymentOrder order);

	/**
	 * Overwrites the caller's order with fixed values (price 60.00, original price 100.00, product
	 * id "123") and starts it on me's payment service, with me as the result listener, so the
	 * result reaches the native onPaymentStateUpdate; it needs me to be set and returns the
	 * service's int result.
	 */
	public static int startPaymentProcess(PaymentOrder order) {
		order.setProductName("游戏解锁");
		order.setPaymentPrice(60.00f);
		order.setProductId("123");
		order.setPaymentOriginPrice(100.00f);
		return me.brisatoPaymentService.startPaymentProcess(order, me);
	}

	/**
	 * Builds a fresh order (price 60.00, original price 10.00, id "123") and starts it through the
	 * static instance rather than this, logging before the process begins.
	 */
	public int unLock() {
		PaymentOrder order = new PaymentOrder();
		order.setProductName("dasdw");
		order.setPaymentPrice(60.00f);
		order.setProductId("123");
		order.setPaymentOriginPrice(10.00f);
		Log.e("Pay", "Success");
		return me.brisatoPaymentService.startPaymentProcess(order, me);
	}

	public static void showArrow(boolean show) {

	}

	/**
	 * Returns true only when an instance exists, its controller service is non-null and that
	 * service reports a connected device.
	 */
	public static boolean isUserPad() {
		if (me != null) {
			if (me.mControllerService != null) {
				return me.mControllerService.hasDeviceConnected();
			}
		}
		return false;
	}

}
