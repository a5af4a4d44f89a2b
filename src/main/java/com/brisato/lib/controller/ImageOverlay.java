/*
 * Shows an image file in a centered system overlay window and reports the user's answer back to
 * ControllerServiceImpl. Every view change runs as a Runnable on the shared Handler, so removal,
 * adding the view and the result callback happen in the order they are posted. show loads the
 * bitmap on the caller's thread and adds the view 200 ms later. A touch, a key on the view, or a
 * controller key passed to onKeyEvent removes the view through dismiss. It then posts
 * onOverlayResult with the key code that was given to show.
 */
package com.brisato.lib.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an image from a file as a system overlay window and reports to the
 * service whether it was confirmed (1) or dismissed (0).
 */
final class ImageOverlay {
	
	Context mContext = null;
	Handler mHandler = null;
	ControllerServiceImpl service;
	
	WindowManager windowManager = null;
	WindowManager.LayoutParams layoutParams = null;
	ImageView imageView = null;
	private Bitmap bitmap = null;
	/**
	 * Key code given to show. Each result reports this value, not the key that closed the overlay.
	 */
	int keyCode = -1;
	
	public ImageOverlay(Context context, Handler handler, ControllerServiceImpl service) {
		this.mContext = context;
		this.mHandler = handler;
		this.service = service;
	}
	
	/**
	 * Returns null if the file is missing, if decoding throws, or if BitmapFactory cannot decode
	 * the stream. The stream is closed in every case.
	 */
	private static Bitmap loadBitmap(String path) {
		Bitmap bitmap = null;
		InputStream input = null;
		try {
			File file = new File(path);
			if (!file.exists())
				return null;
			input = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(input);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return bitmap;
	}
	
	/**
	 * Removal happens later on the handler, so isShowing stays true until that Runnable runs.
	 */
	public final void dismiss() {
		if (mContext == null || mContext.getApplicationContext() == null || mHandler == null) {
			return;
		}
		windowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		if (windowManager == null) {
			return;
		}
		mHandler.post(new Runnable() {
			public final void run() {
				if (windowManager != null && imageView != null) {
					// The bitmap is detached from the view before it is recycled, so the view
					// never holds a recycled bitmap.
					imageView.setImageBitmap(null);
					windowManager.removeView(imageView);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
						bitmap = null;
					}
					imageView = null;
				}
			}
		});
	}
	
	/**
	 * This is false during the 200 ms between show returning true and the view being added.
	 */
	public final boolean isShowing() {
		return imageView != null;
	}
	
	/**
	 * Returns true once the bitmap has decoded; the window appears only when the delayed Runnable
	 * runs.
	 */
	public final boolean show(int keyCode, String path) {
		if (mContext == null || mContext.getApplicationContext() == null || mHandler == null) {
			return false;
		}
		windowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		if (windowManager == null) {
			return false;
		}
		// dismiss only posts the removal. Because it is posted before the 200 ms add, the old view
		// is removed before the new one is added.
		if (imageView != null) {
			dismiss();
		}
		this.keyCode = keyCode;
		final Bitmap image = loadBitmap(path);
		if (image == null) {
			return false;
		}
		mHandler.postDelayed(new Runnable() {
			public final void run() {
				bitmap = image;
				// system alert window, centered, wrap content, translucent
				layoutParams = new WindowManager.LayoutParams();
				layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
				layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
				layoutParams.gravity = Gravity.CENTER;
				layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				layoutParams.format = PixelFormat.TRANSLUCENT;
				// imageView is set here, so isShowing becomes true only on the handler, just
				// before addView.
				imageView = new ImageView(mContext, null);
				imageView.setOnTouchListener(new View.OnTouchListener() {
					public final boolean onTouch(View view, MotionEvent event) {
						// Any touch-down closes the overlay and reports 0. Returning false leaves
						// the event unconsumed.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							dismiss();
							if (mHandler != null) {
								mHandler.post(new Runnable() {
									public final void run() {
										service.onOverlayResult(0, keyCode);
									}
								});
							}
						}
						return false;
					}
				});
				imageView.setOnKeyListener(new View.OnKeyListener() {
					public final boolean onKey(View view, int pressedKeyCode, KeyEvent keyEvent) {
						if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
							dismiss();
							if (mHandler != null) {
								// On the view itself, X, Enter and D-pad center report 1, and any
								// other key reports 0.
								if (pressedKeyCode == KeyEvent.KEYCODE_BUTTON_X || pressedKeyCode == KeyEvent.KEYCODE_ENTER || pressedKeyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
									mHandler.post(new Runnable() {
										public final void run() {
											if (service != null) {
												service.onOverlayResult(1, keyCode);
											}
										}
									});
								} else {
									mHandler.post(new Runnable() {
										public final void run() {
											if (service != null) {
												service.onOverlayResult(0, keyCode);
											}
										}
									});
								}
							}
						}
						return false;
					}
				});
				imageView.setImageBitmap(bitmap);
				windowManager.addView(imageView, layoutParams);
			}
		}, 200L);
		return true;
	}
	
	/**
	 * Handles controller keys only while the overlay is showing. A key-down closes it; BUTTON_B
	 * reports 1 and any other key reports 0.
	 */
	public final boolean onKeyEvent(ControllerKeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && isShowing()) {
			dismiss();
			if (mHandler != null) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B) {
					mHandler.post(new Runnable() {
						public final void run() {
							if (service != null) {
								service.onOverlayResult(1, keyCode);
							}
						}
					});
				} else {
					mHandler.post(new Runnable() {
						public final void run() {
							if (service != null) {
								service.onOverlayResult(0, keyCode);
							}
						}
					});
				}
			}
			// The event counts as consumed only when it closed the overlay. Otherwise false lets
			// the caller handle it.
			return true;
		}
		return false;
	}
}
