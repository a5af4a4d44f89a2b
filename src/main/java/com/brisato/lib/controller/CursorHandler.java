/*
 * Runs the cursor's timed work on the cursor thread, with one branch per message code: the stick
 * movement loop, rotation recentering, the auto-hide timeout, reading the activity offset and
 * applying manual moves. Each branch reads and writes the shared WindowCursor fields and updates
 * the overlay through the window manager. Where the cursor moves, the branch mirrors the new
 * layout position into the service config. The movement loop keeps itself alive by sending its own
 * code again after the configured interval. It stops when the stick returns to zero or the cursor
 * passes the right or bottom limit.
 */
package com.brisato.lib.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

final class CursorHandler extends Handler {
	private WindowCursor cursor;

	CursorHandler(WindowCursor cursor, Looper looper) {
		super(looper);
		this.cursor = cursor;
	}

	@Override
	public final void handleMessage(Message msg) {
		/*-------------------------------------INTERVAL SYSTEM MSG */
		if (msg == null) {
			return;
		}

		// Dropping queued copies of the same code means each pending burst is handled once; a
		// branch that needs to repeat sends a fresh message itself.
		removeMessages(msg.what);
		// With no overlay on screen every code, including the auto-hide timeout, is ignored.
		if (cursor.cursorView == null) {
			return;
		}

		/*-------------------------------------LOOP EVENT MSG */
		if (msg.what == WindowCursor.CURSOR_EVENT_LOOP) {
			if (cursor.stickX == 0 && cursor.stickY == 0) {
				/* DISABLE MANIPULATE */
			} else {
				float x = cursor.stickX;
				float y = cursor.stickY;

				boolean nextMove = true;
				if (cursor.layoutParams != null && cursor.cursorView != null
						&& cursor.windowManager != null) {
					if (cursor.handler != null) {
						final float factor = 0.65f;
						// Deflection past 0.65 counts as full: with speed 20, a stick x of 0.5
						// moves 10 pixels per tick while 0.7 moves 20.
						x = x < -factor ? -1 : x;
						x = x > factor ? 1 : x;
						y = y < -factor ? -1 : y;
						y = y > factor ? 1 : y;

						int moveX = (int) (x * cursor.speed);
						int moveY = (int) (y * cursor.speed);

						int posX = cursor.layoutParams.x;
						int posY = cursor.layoutParams.y;

						posX += moveX;
						posY += moveY;

						/* DON'T LET CURSOR OUT OF SCREEN BOUND */
						if (posX < 0) {
							// At the left or top edge the position is pinned to 0 but nextMove
							// stays true, so the loop keeps ticking and can move back.
							cursor.handler.removeMessages(WindowCursor.CURSOR_EVENT_LOOP);
							posX = 0;
						} else if (posX > cursor.screenWidth + 15 * cursor.density) {
							posX = moveX > 0 ? (cursor.screenWidth + (int) (15 * cursor.density))
									: posX;
							// Past the right limit the loop stops until the next stick event; with
							// density 2 and width 1080 the limit is 1110, and an outward move is
							// pinned there.
							nextMove = false;
							cursor.handler.removeMessages(WindowCursor.CURSOR_EVENT_LOOP);
						}

						if (posY < 0) {
							cursor.handler.removeMessages(WindowCursor.CURSOR_EVENT_LOOP);
							posY = 0;
						} else if (posY > cursor.screenHeight + 15 * cursor.density) {
							posY = moveY > 0 ? (cursor.screenHeight + (int) (15 * cursor.density))
									: posY;
							nextMove = false;
							cursor.handler.removeMessages(WindowCursor.CURSOR_EVENT_LOOP);
						}

						/* MANIPULATE WINDOW CURSOR AND SEND EVENT */
						cursor.layoutParams.x = posX;
						cursor.layoutParams.y = posY;
						
						if (cursor.windowManager != null && cursor.cursorView != null && cursor.layoutParams != null) {
							cursor.windowManager.updateViewLayout(cursor.cursorView, cursor.layoutParams);
						}

						/* POST EVENT */
						if (cursor.service != null) {
							cursor.service.config.setCurrentX(posX);
							cursor.service.config.setCurrentY(posY);
						}
					}
				} else {
					if (cursor.handler != null) {
						cursor.handler.removeMessages(WindowCursor.CURSOR_EVENT_LOOP);
					}
				}

				if (nextMove) {
					// Rescheduling after interval milliseconds gives the repeat; with interval 10
					// and speed 20, a full deflection moves about 2000 pixels per second.
					sendEmptyMessageDelayed(WindowCursor.CURSOR_EVENT_LOOP, cursor.interval);
				}
			}
		/*-------------------------------------ORIENTATION CHANGED MSG */
		} else if (msg.what == WindowCursor.SCREEN_ORIENTATION) {
			/* SCREEN ORIANTATION */
			if (cursor.windowManager == null || cursor.service.isClose()) {
				return;
			}

			/* If the orientation has been changed, need to adjust the position to normal */
			int newOrientation = cursor.windowManager.getDefaultDisplay().getOrientation();
			// Metrics are reread before recentering so the centre uses the rotated width and
			// height.
			cursor.updateScreenMetrics();
			if (newOrientation != cursor.lastOrientation) {
				if (cursor.layoutParams != null && cursor.cursorView != null) {
					cursor.layoutParams.x = (int) ((float) cursor.screenWidth / 2.0);
					cursor.layoutParams.y = (int) ((float) cursor.screenHeight / 2.0);
					if (cursor.windowManager != null 
							&& cursor.cursorView != null 
							&& cursor.layoutParams != null)
						cursor.windowManager.updateViewLayout(cursor.cursorView, cursor.layoutParams);
				}
				// Recording the rotation means later messages recenter only after another real
				// change.
				cursor.lastOrientation = newOrientation;
			}
		/*-------------------------------------CHECKING CURSOR MSG */
		} else if (msg.what == WindowCursor.CHECK_CURSOR) {
			/* AUTO CURSOR MODE TIMED OUT, HIDE THE CURSOR */
			cursor.hideCursor();
		/*-------------------------------------ADJUST OFFSET MSG */
		} else if (msg.what == WindowCursor.ADJUST_OFFSET) {
			if (cursor.service != null) {
				Context appContext = cursor.service.getContext();
				if (appContext != null && appContext instanceof Activity) {
					Activity activity = ((Activity)appContext);
					GlobalLog.e("auto just run");
					// The offset is read only for a non-fullscreen activity; a fullscreen one
					// leaves the offset as it is.
					if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN){
						/* Update offset X, Y from the visible display frame */
						final View view = activity.getWindow().getDecorView();
						Rect outRect = new Rect();
						view.getWindowVisibleDisplayFrame(outRect);
						GlobalLog.e("auto adjust pos: " + outRect.left + ", " + outRect.top);
						
						// A frame top of 48 makes getCurrentY report the layout y plus 48, and
						// setPosOffset keeps only the first pair that is not both zero.
						cursor.setPosOffset(outRect.left, outRect.top);
					} else {
						GlobalLog.e("auto adjust pos failed: " + (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN));
					}
				} else {
					GlobalLog.e("auto adjust pos failed since context is null or not a activity");
				}
			}
		/*-------------------------------------ENABLE MOUSE MANUAl MOVE MSG */
		} else if (msg.what == WindowCursor.EVENT_ENABLE_MANUAL_MOVE) {
			int x 	= msg.arg1;
			int y 	= msg.arg2;
			// msg.obj must be the Boolean set by sendMoveMessage. Relative moves add arg1 and arg2
			// to the current layout position, absolute ones replace it, and no screen clamp is
			// applied.
			boolean isRelative = (Boolean) msg.obj;

			if (cursor.handler != null) {
				if (cursor.layoutParams != null && cursor.cursorView != null && cursor.windowManager != null) {
					int posX 	= cursor.layoutParams.x;
					int posY 	= cursor.layoutParams.y;

					if (isRelative) {
						x += posX;
						y += posY;
					}

					posX = x;
					posY = y;

					/* MANIPULATE WINDOW CURSOR AND SEND EVENT */
					cursor.layoutParams.x = posX;
					cursor.layoutParams.y = posY;

					if (cursor.windowManager != null && cursor.cursorView != null && cursor.layoutParams != null)
						cursor.windowManager.updateViewLayout(cursor.cursorView, cursor.layoutParams);

					/* POST EVENT */
					if (cursor.service != null) {
						cursor.service.config.setCurrentX(posX);
						cursor.service.config.setCurrentY(posY);
					}
				} else if (cursor.handler != null) {
					// If any overlay part is missing, the queued manual move is discarded.
					cursor.handler.removeMessages(WindowCursor.EVENT_ENABLE_MANUAL_MOVE);
				}
			}
		}
	}
}
