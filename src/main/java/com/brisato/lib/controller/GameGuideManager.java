/*
 * Shows a guide image as two borderless overlay windows, each half the screen wide, and removes
 * both on any touch or key on either one. showGuide checks the context, handler and window
 * manager, throttles repeat calls, clears any guide already up, loads the bitmap, then posts the
 * window setup to the handler 200 ms later. removeGuide posts the teardown to the same handler.
 * Both views share one bitmap, and isGuideShowing reads the view fields that those posted tasks
 * set and clear.
 */
package com.brisato.lib.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

final class GameGuideManager extends BaseGuideManager implements GuideController {

	WindowManager.LayoutParams rightLayoutParams = null;
	ImageView rightGuideView = null;
	/**
	 * Starts at 0.004, but the constructor overwrites it with its argument; setOffsetRatio only
	 * accepts values strictly between 0 and 0.5.
	 */
	float offsetRatio = 0.004f;

	public GameGuideManager(Context context, Handler handler, float offsetRatio) {
		super(context, handler);
		this.windowManager = (WindowManager) this.mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		final DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		// The half widths and x offsets used by showGuide all derive from this pixel width, taken
		// at construction.
		screenWidth = outMetrics.widthPixels;
		this.mHandler = handler;
		this.offsetRatio = offsetRatio;
		if (offsetRatio > 0.0f && offsetRatio < 0.5) {
			this.offsetRatio = offsetRatio;
		}
	}

	/**
	 * 展示引导
	 * 
	 * @param prefix
	 *            前缀
	 * @return 是否展示成功
	 */
	@Override
	public final boolean showGuide(String prefix) {
		if (mContext == null) {
			return false;
		}
		if (mContext.getApplicationContext() == null) {
			return false;
		}
		if (mHandler == null) {
			return false;
		}
		this.windowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		if (windowManager == null) {
			return false;
		}
		// A call within 1000 ms of the last accepted one logs a warning and reports success
		// without redrawing. A lastShowTime of 0 skips this check, which setOffsetRatio relies on.
		if (lastShowTime > 0 && System.currentTimeMillis() - lastShowTime < 1000) {
			Log.w("GameGuideManager2", "TOO FREQUENT TO DISPLAY GUIDE!");
			return true;
		}
		lastShowTime = System.currentTimeMillis();
		// Removal is posted to the handler without delay, so it runs before the setup task that
		// this method posts 200 ms later.
		if (leftGuideView != null || rightGuideView != null) {
			removeGuide();
		}
		final Bitmap bitmap = loadGuideBitmap(mContext, prefix);
		// A missing bitmap fails before anything is posted, so any old guide is still torn down
		// but no new one appears.
		if (bitmap == null) {
			return false;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public final void run() {
				// Runs on the handler's thread. The bitmap is kept in guideBitmap so removeGuide
				// can recycle it.
				guideBitmap = bitmap;
				int screenHalfWidth = screenWidth / 2;
				final int fullWidth = screenWidth;
				leftLayoutParams = createLayoutParams();
				leftLayoutParams.width = screenHalfWidth;
				leftGuideView = new ImageView(mContext, null);
				leftGuideView.setImageBitmap(guideBitmap);
				// Returning false leaves the touch unconsumed while still dismissing the guide.
				leftGuideView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public final boolean onTouch(View v, MotionEvent event) {
						removeGuide();
						return false;
					}
				});
				leftGuideView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public final boolean onKey(View v, int keyCode, KeyEvent event) {
						removeGuide();
						return false;
					}
				});
				// FLAG_LAYOUT_NO_LIMITS lets the negative x below place part of this window off
				// screen.
				leftLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				leftLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				// Shifts the left half left by about 1% of the width. With 1920 px, 1920/100 is 19
				// in integer division, and 0 - 19 - 0.5 = -19.5, which truncates to -19.
				leftLayoutParams.x = (int) (0 - screenWidth / 100 - 0.5f);
				leftLayoutParams.y = 0;
				windowManager.addView(leftGuideView, leftLayoutParams);

				rightGuideView = new ImageView(mContext, null);
				rightGuideView.setImageBitmap(guideBitmap);
				rightGuideView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public final boolean onTouch(View v, MotionEvent event) {
						removeGuide();
						return false;
					}
				});
				rightGuideView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public final boolean onKey(View v, int keyCode, KeyEvent event) {
						removeGuide();
						return false;
					}
				});
				rightLayoutParams = createLayoutParams();
				rightLayoutParams.width = screenHalfWidth;
				rightLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				rightLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				// Starts the right half about 1% past the centre. With 1920 px, 960 + 19.2 + 0.5 =
				// 979.7, which truncates to 979, leaving the gap between 941, where the left half
				// ends, and 979.
				rightLayoutParams.x = (int) (((float) fullWidth / 2.0) + ((float) fullWidth / 100.0) + 0.5);
				rightLayoutParams.y = 0;
				windowManager.addView(rightGuideView, rightLayoutParams);
				float ratio = offsetRatio;
			}
		}, 200L);
		return true;
	}

	/**
	 * 移除
	 */
	@Override
	public final void removeGuide() {
		// Without a context, application context or handler, nothing is posted and the views stay
		// up.
		if (mContext == null || mContext.getApplicationContext() == null || mHandler == null) {
			return;
		}
		windowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {
			mHandler.post(new Runnable() {
				@Override
                public final void run() {
                    // Each view is detached before its field is nulled, and the shared bitmap is
                    // recycled by whichever branch runs first.
                    if (windowManager != null && leftGuideView != null) {
                        leftGuideView.setImageBitmap(null);
                        windowManager.removeView(leftGuideView);
                        if (guideBitmap != null && !guideBitmap.isRecycled()) {
                            guideBitmap.recycle();
                            guideBitmap = null;
                        }
                        leftGuideView = null;
                    }
                    if (windowManager != null && rightGuideView != null) {
                        rightGuideView.setImageBitmap(null);
                        windowManager.removeView(rightGuideView);
                        if (guideBitmap != null && !guideBitmap.isRecycled()) {
                            guideBitmap.recycle();
                            guideBitmap = null;
                        }
                        rightGuideView = null;
                    }
                }
            });
		}
	}

	/**
	 * 是否正在显示引导
	 */
	@Override
	public final boolean isGuideShowing() {
		return this.leftGuideView != null || this.rightGuideView != null;
	}

	@Override
	public final void setOffsetRatio(float offsetRatio) {
		// The change must exceed 0.000001 to count, so repeating the same ratio does not redraw. A
		// visible guide is removed, the throttle is reset and the guide is shown again with the
		// fixed prefix.
		if (offsetRatio > 0.0f && offsetRatio < 0.5 && Math.abs(offsetRatio - this.offsetRatio) > 0.000001) {
			this.offsetRatio = offsetRatio;
			// 重新刷新
			if (isGuideShowing()) {
				removeGuide();
				lastShowTime = 0;
				showGuide("brisato_guide");
			}
		}
	}

}
