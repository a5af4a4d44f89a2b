/*
 * Controls one overlay mouse cursor driven by a game controller. It turns stick axes into cursor
 * motion, maps controller keys to touch, back, hide or plain key events, and tracks whether the
 * cursor is shown. Creation and removal run as tasks on a private HandlerThread, and CursorHandler
 * performs the timed work; all of them share this object's fields. The cursor counts as shown
 * while a window manager is set and cursorView is non-null. release ends the thread only once the
 * view is gone.
 */
package com.brisato.lib.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

class WindowCursor implements CursorService {
	/* Default event mode */
	static final int SYSTEM_EVENT = 1;

	/*
	 * DEFINE SOME STATUS CODE ABOUT ON CURSOR STATUS AND EVENT
	 */
	protected static final int CURSOR_EVENT_LOOP 	= 0;
	protected static final int SCREEN_ORIENTATION 	= 1;
	protected static final int CHECK_CURSOR 		= 255;
	protected static final int ADJUST_OFFSET 		= 256;
	/**
	 * These two codes tag messages that carry a Runnable; the Handler runs such a Runnable
	 * directly, so these messages never reach CursorHandler.handleMessage.
	 */
	protected static final int CREATE_CURSOR 		= 512;
	protected static final int REMOVE_CURSOR 		= 513;
	
	/**
	 * KEY MAP VALUES THAT TRIGGER CURSOR ACTIONS
	 *
	 *	EVENT_TOUCH +
	 *	EVENT_HIDE_CURSOR +
	 *	EVENT_NO_ACTION +
	 */
	private static final int EVENT_TOUCH 		= 256;
	/**
	 * Key map values 256 to 258 name actions instead of key codes; they share numbers with message
	 * codes such as ADJUST_OFFSET, but the two sets are never compared with each other.
	 */
	private static final int EVENT_HIDE_CURSOR 	= 257;
	private static final int EVENT_NO_ACTION 	= 258;
	
	protected static final int EVENT_ENABLE_MANUAL_MOVE	= 1024;
	
	/* PRIVATE DECLARATION: INSTANCE LOCK */
	protected static final Object lock = new Object();

	/* PRIVATE DECLARATION FOR KEY TRIGGER */
	private int[] keyMap = new int[256];
	/**
	 * Holds the entries that enableDpad overwrote, so disableDpad can restore them.
	 */
	private int[] savedKeyMap = new int[256];
	private boolean dpadEnabled = false;
	private boolean autoCursorMode = false;

	/* PRIVATE DECLARATION FOR CURSOR IMAGE AND RESOURCE */
	protected int cursorResId = 0;
	protected String cursorPath = null;
	/**
	 * When set, the bitmap wins over cursorResId and cursorPath in CreateCursorTask.
	 */
	protected Bitmap cursorBitmap;

	/* PRIVATE DECLARATION FOR WINDOW CURSOR SHOW/HIDE */
	protected WindowManager windowManager = null;
	protected WindowManager.LayoutParams layoutParams = null;
	protected ImageView cursorView = null;
	protected boolean touchDown = false;
	protected boolean displayAtPrePos = false;
	protected Handler handler = null;
	/**
	 * Created lazily by createCursorInternal and quit by release; handler is bound to its looper.
	 */
	protected HandlerThread cursorThread;
	/**
	 * Added to the layout position by getCurrentX and getCurrentY; set at most once, from the
	 * activity's visible frame or a caller.
	 */
	private int offsetX = 0, offsetY = 0;

	/* PRIVATE DECLARATION ABOUT STICK/POSITION MOVE EVENT */
	protected int speed;
	/**
	 * Milliseconds between movement ticks; speed is the number of pixels moved per tick at full
	 * deflection.
	 */
	protected int interval;
	protected float stickX = 0;
	protected float stickY = 0;

	/* PRIVATE DECLARATION ABOUT EVENT LOOP/SCREEN PROPERTY */
	protected boolean closing = false;
	/**
	 * Rotation last seen by CreateCursorTask or the SCREEN_ORIENTATION message; a different value
	 * recenters the cursor.
	 */
	protected int lastOrientation = Surface.ROTATION_180;
	/**
	 * A value of -1 means no saved origin, so creation centres the cursor.
	 */
	protected int originX = -1;
	protected int originY = -1;

	public int screenWidth 	= 0;
	public int screenHeight = 0;
	public float density 	= 1.0f;

	/* PRIVATE DECLARATION ABOUT EVENT TIME/SEND EVENT TIME */
	private long lastEventTime 		= 0;
	/**
	 * Milliseconds after which a pending CHECK_CURSOR hides the cursor in auto mode.
	 */
	private long autoDelayTime 		= 10000;
	/**
	 * Selects the axis pair read by onStickEvent: 0 uses axes 0 and 1, 1 uses axes 2 and 3, and 2
	 * uses axes 4 and 5.
	 */
	private int mouseStick 			= 1;

	protected int mode 		= SYSTEM_EVENT;
	protected int imageWidth 	= 32;
	protected int imageHeight 	= 32;

	/**
	 * Manual moves through sendMoveMessage are accepted only while this is non-zero.
	 */
	private int mouseMode = 0;
	/**
	 * Time of the last accepted creation, used to reject another creation within one second.
	 */
	protected long lastCreateTime = 0;
	protected ControllerServiceImpl service;

	public WindowCursor(ControllerServiceImpl service) {
		this.service = service;
		// An entry of 0 means unmapped, which translateKeyEvent ignores; L1 becomes a touch, and
		// both R1 and Select send back.
		Arrays.fill(keyMap, 0);
		keyMap[KeyEvent.KEYCODE_BUTTON_L1] = EVENT_TOUCH;
		keyMap[KeyEvent.KEYCODE_BUTTON_R1] = KeyEvent.KEYCODE_BACK;
		keyMap[KeyEvent.KEYCODE_BUTTON_SELECT] = KeyEvent.KEYCODE_BACK;

		speed = this.service.getMouseSpeed();
		interval = 10;
	}

	/**
	 * Reads only the image size first, then decodes with a sample size equal to the smaller of the
	 * rounded height and width ratios. A 128 by 96 image asked at 32 by 32 gives ratios 3 and 4,
	 * so the sample size is 3. An image no larger than the request is decoded at full size.
	 */
	public static Bitmap decodeSampledBitmap(File image, int reqWidth,
			int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image.getAbsolutePath(), options);

		// Calculate inSampleSize
		int heightRatio = 1;
		int widthRatio = 1;
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			heightRatio = Math.round((float) options.outHeight
					/ (float) reqHeight);
			widthRatio = Math.round((float) options.outWidth
					/ (float) reqWidth);

			options.inSampleSize = heightRatio < widthRatio ? heightRatio
					: widthRatio;
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(image.getAbsolutePath(), options);
	}

	/**
	 * Enabling forces displayAtPrePos so a hidden auto cursor returns where it was, and arms the
	 * hide timer if the cursor is already up; disabling only clears the flag.
	 */
	private void updateAutoCursorMode(boolean enable) {
		this.autoCursorMode = enable;
		if (autoCursorMode) {
			setEnableDisplayAtPrePos(true);

			if (isCursorShow() && !handler.hasMessages(CHECK_CURSOR)) {
				handler.sendEmptyMessageDelayed(CHECK_CURSOR, autoDelayTime);
			}
		}
	}

	/**
	 * Rereads density and pixel size from the default display and copies them into the service
	 * config; without a window manager the old values, zero at first, remain.
	 */
	public void updateScreenMetrics() {
		if (service != null && windowManager != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);
			density = metrics.density;
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;

			if (service != null) {
				service.config.setDensity(density);
				service.config.setMaxH(screenHeight);
				service.config.setMaxW(screenWidth);
			}
		}
	}

	public final MotionEvent createTouchEvent() {
		// Returns a move event at the offset position only while the touch key is held, and null
		// otherwise.
		return touchDown ? StickEvent.translateTouch2(getCurrentX(), getCurrentY(), MotionEvent.ACTION_MOVE, 0) : null;
	}

	/**
	 * Raw window position without the offset, or -1 while no cursor is shown.
	 */
	public final synchronized int getLayoutX() {
		return layoutParams != null && cursorView != null ? layoutParams.x : -1;
	}

	public final synchronized int getLayoutY() {
		return layoutParams != null && cursorView != null ? layoutParams.y : -1;
	}

	/**
	 * In auto mode, keeps a hide timer pending while the cursor is shown, and otherwise recreates
	 * the cursor from the stored resource or path, subject to the one-second creation limit.
	 */
	final void refreshAutoCursor() {
		if (autoCursorMode) {
			if (isCursorShow()) {
				if (!handler.hasMessages(CHECK_CURSOR)) {
					handler.sendEmptyMessageDelayed(CHECK_CURSOR,
							autoDelayTime);
				}
			} else {
				createCursorInternal(cursorResId, cursorPath);
			}
		}
	}

	public final int getSpeed() {
		return speed;
	}

	public final int getMouseMode() {
		return mouseMode;
	}

	/**
	 * Queues a manual move for CursorHandler and replaces any move not yet handled, so only the
	 * latest applies; it also drops a pending auto-hide, and nothing here rearms it.
	 */
	public final void sendMoveMessage(int arg1, int arg2, boolean isRelative) {
		if (handler != null && this.mouseMode != 0) {
			if (layoutParams != null && cursorView != null && windowManager != null) {
				Message msg = handler.obtainMessage(EVENT_ENABLE_MANUAL_MOVE);
				msg.arg1 = arg1;
				msg.arg2 = arg2;
				msg.obj = isRelative;

				handler.removeMessages(EVENT_ENABLE_MANUAL_MOVE);
				handler.sendMessage(msg);
				handler.removeMessages(CHECK_CURSOR);
			} else if (handler != null) {
				handler.removeMessages(EVENT_ENABLE_MANUAL_MOVE);
			}
		}
	}

	/**
	 * With lastCreateTime at 10,000 ms, a call at 10,600 ms is ignored and a call at 11,000 ms
	 * proceeds.
	 */
	protected void createCursorInternal(int resId, String path) {
		if (service != null) {
			if (lastCreateTime > 0 && System.currentTimeMillis() - lastCreateTime < 1000) {
				/* In case to create many cursor in short time */
				Log.w("CursorServiceImpl", "TOO FREQUENT TO CREATE CURSOR!");
				return;
			}

			lastCreateTime = System.currentTimeMillis();
			Context context = service.getContext();
			if (context != null) {
				this.closing 		= false;

				if (windowManager == null) {
					windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
				}

				cursorResId 		= resId;
				cursorPath 			= path;

				GlobalLog.e("CREATE CURSOR");

				// An existing cursor is removed first; the remove task is sent at once while
				// creation waits 100 ms on the same looper, so the old view goes before the new
				// one is added.
				if (isCursorShow())
					this.hideCursor();

				// A thread that release has quit is replaced with a new thread and a new handler.
				if (cursorThread == null || !cursorThread.isAlive()) {
					cursorThread = new HandlerThread("window-cursor");
					cursorThread.start();
					handler = new CursorHandler(this, cursorThread.getLooper());
				}
				postCreateTask(new CreateCursorTask(this));
			}
		}
	}

	/* A posted Runnable has what 0, which RemoveCursorTask's removeMessages(CURSOR_EVENT_LOOP) drops */
	final void postCreateTask(Runnable task) {
		Message msg = Message.obtain(handler, task);
		msg.what = CREATE_CURSOR;
		handler.sendMessageDelayed(msg, 100);
	}

	/* The same for the remove task, which a stick event's removeMessages(CURSOR_EVENT_LOOP) would drop */
	final void postRemoveTask(Runnable task) {
		Message msg = Message.obtain(handler, task);
		msg.what = REMOVE_CURSOR;
		handler.sendMessage(msg);
	}

	public final void setMouseMode(int mode) {
		// The mode is mirrored into the service config, and any non-zero value enables
		// sendMoveMessage.
		mouseMode = mode;
		if (service != null) {
			service.config.setMouseCtrlMode(mouseMode);
		}
	}

	final void onStickEvent(StickEvent event) {
		if (event != null) {
			if (cursorView == null) {
				return;
			}

			if (handler == null) {
				return;
			}

			// Events older than the last accepted one are dropped, so a late event cannot override
			// fresher stick values.
			long eventTime = event.getTime();
			if (eventTime < lastEventTime) {
				return;
			}
			lastEventTime = eventTime;

			if (mouseStick == 0) {
				stickX = event.getAxisValue(0);
				stickY = event.getAxisValue(1);
			} else if (mouseStick == 1) {
				stickX = event.getAxisValue(2);
				stickY = event.getAxisValue(3);
			} else if (mouseStick == 2) {
				stickX = event.getAxisValue(4);
				stickY = event.getAxisValue(5);
			} else {
				// An unknown stick choice leaves the previous stick values and the loop untouched.
				return;
			}

			// Values within about 0.05 of centre count as zero, so a resting stick lets the loop
			// end.
			if (stickX < 0.05 && stickX > -0.05) {
				stickX = 0;
			}

			if (stickY <= 0.05 && stickY >= -0.05) {
				stickY = 0;
			}

			handler.removeMessages(CURSOR_EVENT_LOOP);
			// Restarting the loop at once applies the new stick values now instead of after the
			// current interval.
			handler.sendEmptyMessage(CURSOR_EVENT_LOOP);

			// Any stick activity pushes the auto-hide timeout back by autoDelayTime.
			handler.removeMessages(CHECK_CURSOR);
			if (this.autoCursorMode) {
				handler.sendEmptyMessageDelayed(CHECK_CURSOR, autoDelayTime);
			}
		}
	}

	@Override
	public void createCursor() {
		// Needs a stored resource above zero or a stored path; a bitmap alone does not start
		// creation here.
		if (this.cursorResId <= 0 && this.cursorPath == null) {
			GlobalLog.e("Invalid parameters to create cursor");
		} else {
			createCursorInternal(this.cursorResId, this.cursorPath);
		}
	}

	/**
	 * @param resId
	 *            resource ID of the cursor drawable
	 */
	@Override
	public void createCursor(int resId) {
		if (resId >= 0 && service != null) {
			createCursorInternal(resId, null);
		}
	}

	/**
	 * @param cursorPath
	 *            the path of the cursor file. Which should be abstract path
	 *            name of the specified file
	 */
	@Override
	public void createCursor(String cursorPath) {
		if (cursorPath != null && service != null) {
			createCursorInternal(0, cursorPath);
		} else {
			GlobalLog.e("CURSOR FILE PATH OR Service is null");
		}
	}

	@Override
	public void disableDpad() {
		if (dpadEnabled) {
			dpadEnabled = false;
			keyMap[KeyEvent.KEYCODE_DPAD_LEFT] = savedKeyMap[KeyEvent.KEYCODE_DPAD_LEFT];
			keyMap[KeyEvent.KEYCODE_DPAD_RIGHT] = savedKeyMap[KeyEvent.KEYCODE_DPAD_RIGHT];
			keyMap[KeyEvent.KEYCODE_DPAD_UP] = savedKeyMap[KeyEvent.KEYCODE_DPAD_UP];
			keyMap[KeyEvent.KEYCODE_DPAD_DOWN] = savedKeyMap[KeyEvent.KEYCODE_DPAD_DOWN];
			keyMap[KeyEvent.KEYCODE_BUTTON_B] = savedKeyMap[KeyEvent.KEYCODE_BUTTON_B];
			keyMap[KeyEvent.KEYCODE_BUTTON_X] = savedKeyMap[KeyEvent.KEYCODE_BUTTON_X];
			keyMap[KeyEvent.KEYCODE_BUTTON_SELECT] = savedKeyMap[KeyEvent.KEYCODE_BUTTON_SELECT];
		}
	}

	/**
	 * Looks the key code up in keyMap and returns the event to inject. It returns null when the
	 * code is out of range, unmapped, or consumed without output. With the default map, pressing
	 * L1 returns a touch event built with the key's action and sets touchDown, so createTouchEvent
	 * yields move events until L1 is released.
	 */
	final InputEvent translateKeyEvent(ControllerKeyEvent event) {
		/* Checking if the key exist? */
		InputEvent transEvent = null;
		int keyCode = event.getKeyCode();
		if (keyCode >= 0 && keyCode < 256) {
			int trans = this.keyMap[keyCode];
			if (trans <= KeyEvent.KEYCODE_UNKNOWN) {
				GlobalLog.e("TRANS <= 0");
			} else if (trans == EVENT_TOUCH) {
				transEvent = StickEvent.translateTouch2(getCurrentX(), getCurrentY(), event.getAction(), 0);

				// touchDown follows the key action and is cleared when no touch event could be
				// built.
				if (transEvent == null) {
					touchDown = false;
				} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
					touchDown = true;
				} else {
					touchDown = false;
				}
			} else if (trans == EVENT_HIDE_CURSOR) {
				/* Hide cursor since hide event triggered */
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					this.hideCursor();
					// The hide key yields a key event with code 0 only on press, so its release
					// returns null.
					transEvent = ControllerKeyEvent.getKeyEvent2(event.getAction(), 0);
				}
			} else if (trans == EVENT_NO_ACTION && this.dpadEnabled) {
				if (service != null) {
					Context context = service.getContext();
					if (context != null) {
						// Select in dpad mode opens the input method picker on press, and both
						// press and release return a key event with code 0.
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

							/* Get IME list to show*/
							inputMethodManager.showInputMethodPicker();
						}
						transEvent = ControllerKeyEvent.getKeyEvent2(event.getAction(), 0);
					}
				}
			} else {
				// Any other mapped value is sent as that key code, such as BACK for R1.
				transEvent = ControllerKeyEvent.getKeyEvent2(event.getAction(), trans);
			}
		}

		return transEvent;
	}

	@Override
	public void enableDpad() {
		if (service != null && service.isSupportEnable()) {
			// A second enable returns early, because saving again would overwrite the stored
			// entries with the dpad ones and lose the originals.
			if (dpadEnabled) {
				return;
			}
			dpadEnabled = true;
			savedKeyMap[KeyEvent.KEYCODE_DPAD_LEFT] = keyMap[KeyEvent.KEYCODE_DPAD_LEFT];
			savedKeyMap[KeyEvent.KEYCODE_DPAD_RIGHT] = keyMap[KeyEvent.KEYCODE_DPAD_RIGHT];
			savedKeyMap[KeyEvent.KEYCODE_DPAD_UP] = keyMap[KeyEvent.KEYCODE_DPAD_UP];
			savedKeyMap[KeyEvent.KEYCODE_DPAD_DOWN] = keyMap[KeyEvent.KEYCODE_DPAD_DOWN];
			savedKeyMap[KeyEvent.KEYCODE_BUTTON_B] = keyMap[KeyEvent.KEYCODE_BUTTON_B];
			savedKeyMap[KeyEvent.KEYCODE_BUTTON_X] = keyMap[KeyEvent.KEYCODE_BUTTON_X];
			savedKeyMap[KeyEvent.KEYCODE_BUTTON_SELECT] = keyMap[KeyEvent.KEYCODE_BUTTON_SELECT];

			keyMap[KeyEvent.KEYCODE_DPAD_LEFT] = KeyEvent.KEYCODE_DPAD_LEFT;
			keyMap[KeyEvent.KEYCODE_DPAD_RIGHT] = KeyEvent.KEYCODE_DPAD_RIGHT;
			keyMap[KeyEvent.KEYCODE_DPAD_UP] = KeyEvent.KEYCODE_DPAD_UP;
			keyMap[KeyEvent.KEYCODE_DPAD_DOWN] = KeyEvent.KEYCODE_DPAD_DOWN;
			// B acts as the centre key and X as back, while Select opens the input method picker.
			keyMap[KeyEvent.KEYCODE_BUTTON_B] = KeyEvent.KEYCODE_DPAD_CENTER;
			keyMap[KeyEvent.KEYCODE_BUTTON_SELECT] = EVENT_NO_ACTION;
			keyMap[KeyEvent.KEYCODE_BUTTON_X] = KeyEvent.KEYCODE_BACK;
		} else {
			GlobalLog.e("YOUR DEVICE DON'T SUPPORT SYSTEM EVENT MODE");
		}

	}

	@Override
	public synchronized int getCurrentX() {
		// Position used for injected touches: the layout x plus offsetX, or -1 while no cursor is
		// shown.
		return layoutParams != null && cursorView != null ? (layoutParams.x + this.offsetX) : -1;
	}

	@Override
	public synchronized int getCurrentY() {
		return layoutParams != null && cursorView != null ? (layoutParams.y + this.offsetY) : -1;
	}

	@Override
	public int getEventMode() {
		return mode;
	}

	public final int getInterval() {
		return interval;
	}

	@Override
	public int getMouseStick() {
		return mouseStick;
	}

	@Override
	public void hideCursor() {
		GlobalLog.e("PREPARE CLOSE CURSOR");
		if (service != null && service.getContext() != null) {
			if (windowManager == null) {
				windowManager = (WindowManager) service.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			}

			if (cursorView == null) {
				GlobalLog.e("CURSOR is null");
				cursorView = null;
			} else {
				/* Reset to null and run remove cursor task */
				this.disableDpad();
				touchDown = false;

				if (handler != null) {
					postRemoveTask(new RemoveCursorTask(this));
				}
			}
		}
	}

	@Override
	public boolean isAutoCursorMode() {
		return autoCursorMode;
	}

	public final boolean isCursorReady() {
		// True once a path or a positive resource is stored; a bitmap alone does not count.
		return this.cursorPath != null || this.cursorResId > 0;
	}

	@Override
	public boolean isCursorShow() {
		boolean cursorShown = false;
		if (windowManager != null) {
			// Shown means cursorView is non-null; with no window manager yet, the answer is always
			// false.
			synchronized (windowManager) {
				GlobalLog.d("CURSOR IS NULL? " + (cursorView == null));
				cursorShown = cursorView != null;
			}
		}
		return cursorShown;
	}

	@Override
	public boolean isDpadMode() {
		return dpadEnabled;
	}

	@Override
	public boolean isSupportDpad() {
		return service == null ? false : service.isSupportEnable();
	}

	/**
	 * With a cursor up, hideCursor queues a removal while the view is still set, so the thread is
	 * kept. RemoveCursorTask then sees closing and posts ReleaseCursorTask. Its second call to
	 * release finds no view and quits the thread.
	 */
	public final void release() {
		this.closing = true;
		this.hideCursor();
		synchronized (lock) {
			/* 
			 * Why using lock and isCursorShow here?
			 * <br>
			 * The cursor show might be called after __release__ called, in this
			 * case, we block this kind of problem by releasing things detailly
			 */
			if (cursorThread != null && !isCursorShow()) {
				GlobalLog.e("CURSOR THREAD IS QUIT");
				cursorThread.quit();
				cursorThread = null;
				handler = null;
			}
		}
		
		this.disableDpad();
	}

	@Override
	public void resetOriginPosition() {
		// Clearing the origin makes the next creation centre the cursor, and a shown cursor moves
		// to the centre now.
		originX = originY = -1;

		if (layoutParams != null && cursorView != null && windowManager != null) {
			layoutParams.x = (int) ((float) screenWidth / 2.0);
			layoutParams.y = (int) ((float) screenHeight / 2.0);
			if (windowManager != null && cursorView != null && layoutParams != null)
				windowManager.updateViewLayout(cursorView, layoutParams);
		}
	}

	@Override
	public void setAutoCursorDelayTime(long delayTime) {
		if (delayTime > 0) {
			this.autoDelayTime = delayTime;
		}
	}

	@Override
	public void setCursorBitmap(Bitmap bitmap) {
		this.cursorBitmap = bitmap;
	}

	@Override
	public void setCursorImageSize(int width, int height) {
		// Used as the requested size when decoding a cursor file; non-positive sizes are ignored.
		if (width > 0 && height > 0) {
			this.imageWidth = width;
			this.imageHeight = height;
		}
	}

	@Override
	public void setCursorResource(int resID) {
		this.cursorResId = resID;
	}

	@Override
	public void setCursorResource(String path) {
		this.cursorPath = path;
	}

	@Override
	public void setEnableDisplayAtPrePos(boolean enable) {
		this.displayAtPrePos = enable;
	}

	@Override
	public void setEventMode(int mode) {
		this.mode = mode;
	}

	@Override
	public void setHideKey(int keyCode) {
		if (keyCode >= 0 && keyCode < 256) {
			// Marks the key as the hide action; codes outside the key map range are ignored.
			this.keyMap[keyCode] = EVENT_HIDE_CURSOR;
		}
	}

	@Override
	public void setKeyMap(int[] keyMap) {
		if (keyMap != null) {
			// The given array is used as is; translateKeyEvent indexes it with codes up to 255, so
			// it needs at least 256 entries.
			this.keyMap = keyMap;
		}
	}

	@Override
	public void setMouseStick(int stick) {
		if (stick == 0
				|| stick == 1
				|| stick == 2) {
			mouseStick = stick;
		}
	}

	@Override
	public void setOriginPosition(int x, int y) {
		// The accepted range extends 20 pixels past each screen edge; before metrics are read the
		// width is 0, so only x from -20 to 20 fits. A negative stored value makes creation centre
		// the cursor.
		if (x >= -20 && x <= screenWidth + 20) {
			originX = x;
		}
		if (y >= -20 && y <= screenHeight + 20) {
			originY = y;
		}
	}

	@Override
	public void setPosOffset(int x, int y) {
		GlobalLog.e("SET Offset X, Y: " + x + ", " + y);
		/* Only applies while no offset has been set yet */
		if (this.offsetX == 0 && this.offsetY == 0) {
			this.offsetX = x;
			this.offsetY = y;
		}
	}

	@Override
	public void setSensitivity(int speed, int interval) {
		// Zero or negative values leave the current setting unchanged.
		if (speed > 0) {
			this.speed = speed;
		}
		if (interval > 0) {
			this.interval = interval;
		}
	}

	@Override
	public void startAutoCursorMode(int resId) {
		// Stores the resource and enables auto mode without creating the cursor; creation comes
		// later, for example from refreshAutoCursor while the cursor is hidden.
		cursorResId = resId;
		this.updateAutoCursorMode(true);
	}

	@Override
	public void startAutoCursorMode(String path) {
		cursorPath = path;
		this.updateAutoCursorMode(true);
	}

	@Override
	public void stopAutoCursorMode() {
		this.updateAutoCursorMode(false);
	}
}
