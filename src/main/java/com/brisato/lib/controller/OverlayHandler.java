package com.brisato.lib.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class OverlayHandler extends Handler {
	private CursorOverlay owner;
	
    OverlayHandler(CursorOverlay owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg != null) {
            removeMessages(msg.what);
            if (owner.cursorView != null && owner.secondCursorView != null) {
                if (msg.what == WindowCursor.CURSOR_EVENT_LOOP) {
                    // keep moving while the stick is deflected
                    if (owner.stickX != 0
                            || owner.stickY != 0) {
                        if (owner.moveStick(owner.stickX, owner.stickY)) {
                            sendEmptyMessageDelayed(WindowCursor.CURSOR_EVENT_LOOP, owner.interval);
                        }
                    }
                } else if (msg.what == WindowCursor.SCREEN_ORIENTATION) {
                    owner.adjustOrientation();
                } else if (msg.what == WindowCursor.CHECK_CURSOR) {
                    owner.hideCursor();
                } else if (msg.what == WindowCursor.ADJUST_OFFSET) {
                    if (owner.service != null)
                        owner.adjustPosToActivity(owner.service.getContext());
                } else if (msg.what == WindowCursor.EVENT_ENABLE_MANUAL_MOVE) {
                    owner.moveCursorTo(msg.arg1, msg.arg2, (Boolean) msg.obj);
                }
            }
        }
    }	
}
