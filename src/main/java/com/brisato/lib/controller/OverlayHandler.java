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
                if (msg.what == 0) {
                    // keep moving while the stick is deflected
                    if (owner.stickX != 0
                            || owner.stickY != 0) {
                        boolean bret = owner.moveStick(owner.stickX, owner.stickY);
                        if (bret) {
                            sendEmptyMessageDelayed(0, owner.interval);
                        }
                    }
                } else if (msg.what == 1) {
                    owner.adjustOrientation();
                } else if (msg.what == 255) {
                    owner.hideCursor();
                } else if (msg.what == 256) {
                    if (owner.service != null)
                        owner.adjustPosToActivity(owner.service.getContext());
                } else if (msg.what == 1024) {
                    owner.moveCursorTo(msg.arg1, msg.arg2, (Boolean) msg.obj);
                }
            }
        }
    }	
}
