/*
 * Builds and shows the cursor overlay on the cursor handler thread, holding WindowCursor.lock
 * throughout, which release also takes before it quits the thread. It picks the image source,
 * places a non-touchable, non-focusable overlay window at the saved origin or the screen centre,
 * and adds it to the window manager. It then recenters if the rotation changed, schedules the
 * offset adjustment and posts a shown notification to the service handler. All of this works
 * directly on the shared WindowCursor fields.
 */
package com.brisato.lib.controller;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;

final class CreateCursorTask implements Runnable {
	final WindowCursor cursor;

	CreateCursorTask(WindowCursor cursor) {
		this.cursor = cursor;
	}

	@Override
	public final void run() {
		GlobalLog.d("REAL CREATE CURSOR");
		if (this.cursor.windowManager != null) {
			synchronized (WindowCursor.lock) {
				if (this.cursor.service == null || this.cursor.service.getContext() == null) {
					return;
				}
				
				this.cursor.cursorView = new ImageView(this.cursor.service.getContext());

				if (this.cursor.cursorBitmap != null) {
					/* BITMAP HAS HIGHER PRIORITY */
					this.cursor.cursorView.setImageBitmap(this.cursor.cursorBitmap);
				} else if (this.cursor.cursorResId > 0) {
					/* RESOURCE ID HAS SENCOND HIGH PRIORITY */
					this.cursor.cursorView.setImageResource(this.cursor.cursorResId);
				} else if (this.cursor.cursorPath != null) {
					/* USING FILE PATH HAS THE LAST PRIORITY */
					File file = new File(this.cursor.cursorPath);
					if (file.exists()) {
						this.cursor.cursorView.setImageBitmap(WindowCursor.decodeSampledBitmap(file, this.cursor.imageWidth, this.cursor.imageHeight));
					} else {
						// A missing file leaves cursorView null, so isCursorShow stays false and
						// no window or notification follows.
						this.cursor.cursorView = null;
						return;
					}
				}

				this.cursor.cursorView.setScaleType(ImageView.ScaleType.FIT_XY);
				this.cursor.layoutParams = new WindowManager.LayoutParams();
				this.cursor.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

				this.cursor.layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

				// With left-top gravity, x and y are the window's distance from the top-left
				// screen corner, and these are the values the move handlers change.
				this.cursor.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

				// Metrics are refreshed before centering, so a 1080 by 1920 display places the
				// cursor at 540, 960.
				this.cursor.updateScreenMetrics();

				// Negative origin values mean no saved position, and either axis being negative
				// centres both: an origin of (-1, 300) still yields the centre.
				if (this.cursor.originX < 0 || this.cursor.originY < 0) {
					/* NEVER SET ORIGIN POSITION */
					this.cursor.layoutParams.x = (int) ((float) this.cursor.screenWidth / 2.0);
					this.cursor.layoutParams.y = (int) ((float) this.cursor.screenHeight / 2.0);
				} else {
					this.cursor.layoutParams.x = this.cursor.originX;
					this.cursor.layoutParams.y = this.cursor.originY;
				}

				this.cursor.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				this.cursor.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				this.cursor.layoutParams.format = PixelFormat.RGBA_8888;

				try {
					this.cursor.windowManager.addView(this.cursor.cursorView, this.cursor.layoutParams);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed add clears cursorView, so the orientation step below skips the view
					// and the shown notification reports the cursor as hidden.
					this.cursor.cursorView = null;
				}
				
				/* If the orientation has been changed, need to adjust the position to normal */
				if (this.cursor.windowManager != null && !this.cursor.service.isClose()) {
					int newOrientation = this.cursor.windowManager.getDefaultDisplay().getOrientation();
					this.cursor.updateScreenMetrics();
					if (newOrientation != this.cursor.lastOrientation) {
						if (this.cursor.layoutParams != null && this.cursor.cursorView != null) {
							this.cursor.layoutParams.x = (int) ((float) this.cursor.screenWidth / 2.0);
							this.cursor.layoutParams.y = (int) ((float) this.cursor.screenHeight / 2.0);
							if (this.cursor.windowManager != null && this.cursor.cursorView != null && this.cursor.layoutParams != null)
								this.cursor.windowManager.updateViewLayout(this.cursor.cursorView, this.cursor.layoutParams);

						}
						this.cursor.lastOrientation = newOrientation;
					}
				}

				/* Begin adjust PosOffset */
				if (this.cursor.handler != null) {
					// After half a second the handler reads the activity's visible frame and
					// stores its top-left corner as the position offset.
					this.cursor.handler.sendEmptyMessageDelayed(WindowCursor.ADJUST_OFFSET, 500);
				}

				if (this.cursor.service != null && this.cursor.service.getHandler() != null) {
					if (!this.cursor.service.isClose()) {
						this.cursor.service.getHandler().post(new NotifyShownTask(this));
					}
				}
			}
		}
	}
}
