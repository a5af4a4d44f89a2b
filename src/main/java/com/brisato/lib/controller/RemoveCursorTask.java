/*
 * Takes the cursor overlay off the screen on the cursor thread, for either a plain WindowCursor or
 * a CursorOverlay owner, which may hold a second view. Under a class lock it removes the views,
 * cancels the movement loop and the auto-hide timeout, and saves the last position as the origin
 * when displayAtPrePos is set. It also posts a hidden notification. When the cursor is closing or
 * the service is closed, it further posts ReleaseCursorTask, which lets release quit the thread
 * once no view remains.
 */
package com.brisato.lib.controller;

final class RemoveCursorTask implements Runnable {
	final WindowCursor cursor;
	final CursorOverlay owner;

	RemoveCursorTask(WindowCursor cursor) {
		this.cursor = cursor;
		this.owner = null;
	}

	/**
	 * An overlay is passed as both fields, and a non-null owner routes run to runOverlay.
	 */
	RemoveCursorTask(CursorOverlay owner) {
		this.cursor = owner;
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner != null) {
			runOverlay();
			return;
		}
		synchronized (WindowCursor.lock) {
			if (this.cursor.windowManager != null && this.cursor.cursorView != null) {
				GlobalLog.d("REMOVE CURSOR");
				try {
					// A failed removal still clears cursorView below, so the cursor counts as
					// hidden either way.
					this.cursor.windowManager.removeView(this.cursor.cursorView);
				} catch (Exception e) {
					// The view may no longer be attached to the window manager
				}

				GlobalLog.d("CURSOR SET TO NULL");
				this.cursor.cursorView = null;
				// Stopping the movement loop (what 0) and the auto-hide timeout keeps either from
				// acting on the view just removed.
				this.cursor.handler.removeMessages(0);
				this.cursor.handler.removeMessages(WindowCursor.CHECK_CURSOR);
			}

			if (this.cursor.layoutParams != null && this.cursor.displayAtPrePos) {
				// Saving the last layout position makes the next CreateCursorTask show the cursor
				// where it was hidden.
				this.cursor.originX = this.cursor.layoutParams.x;
				this.cursor.originY = this.cursor.layoutParams.y;
			}

			if (this.cursor.service != null && this.cursor.service.getHandler() != null) {
				if (!this.cursor.service.isClose())
					this.cursor.service.getHandler().post(new NotifyHiddenTask(this));
			}
		}

		if (this.cursor.service != null 
				&& this.cursor.service.getHandler() != null
				&& (this.cursor.closing || this.cursor.service.isClose()))
			this.cursor.service.getHandler().post(new ReleaseCursorTask(this));
	}

    private void runOverlay() {
        synchronized (CursorOverlay.lock) {
            if (owner.windowManager != null && owner.cursorView != null) {
                GlobalLog.d("REMOVE CURSOR1: " + owner.cursorView);
                try {
                    owner.windowManager.removeView(owner.cursorView);
                } catch (Exception e) {
                }
                owner.cursorView = null;
            }
            if (owner.windowManager != null && owner.secondCursorView != null) {
                GlobalLog.d("REMOVE CURSOR2: " + owner.secondCursorView);
                try {
                    owner.windowManager.removeView(owner.secondCursorView);
                } catch (Exception e) {
                }
                owner.secondCursorView = null;
            }

            owner.handler.removeMessages(WindowCursor.CURSOR_EVENT_LOOP);
            owner.handler.removeMessages(WindowCursor.CHECK_CURSOR);
            if (owner.layoutParams != null && owner.displayAtPrePos) {
                owner.originX = owner.layoutParams.x;
                owner.originY = owner.layoutParams.y;
            }

            if (owner.service != null && owner.service.getHandler() != null && !owner.service.isClose()) {
                owner.service.getHandler().post(new NotifyHiddenTask(this));
            }

            if (owner.service != null && owner.service.getHandler() != null
                    && (owner.closing || owner.service.isClose())) {
                owner.service.getHandler().post(new ReleaseCursorTask(this));
            }
        }
    }
}
