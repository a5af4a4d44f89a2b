package com.brisato.lib.controller;

final class RemoveCursorTask implements Runnable {
	final WindowCursor cursor;

	RemoveCursorTask(WindowCursor cursor) {
		this.cursor = cursor;
	}

	@Override
	public final void run() {
		synchronized (WindowCursor.lock) {
			if (this.cursor.windowManager != null && this.cursor.cursorView != null) {
				GlobalLog.d("REMOVE CURSOR");
				try {
					this.cursor.windowManager.removeView(this.cursor.cursorView);
				} catch (Exception e) {
					// The view may no longer be attached to the window manager
				}

				GlobalLog.d("CURSOR SET TO NULL");
				this.cursor.cursorView = null;
				this.cursor.handler.removeMessages(0);
				this.cursor.handler.removeMessages(WindowCursor.CHECK_CURSOR);
			}

			if (this.cursor.layoutParams != null && this.cursor.displayAtPrePos) {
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
}
