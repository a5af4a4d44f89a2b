package com.brisato.lib.controller;

final class RemoveCursorTask implements Runnable {
    final CursorOverlay owner;

    RemoveCursorTask(CursorOverlay owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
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

            owner.handler.removeMessages(0);
            owner.handler.removeMessages(255);
            if (owner.layoutParams != null && owner.displayAtPrePos) {
                owner.originX = owner.layoutParams.x;
                owner.originY = owner.layoutParams.y;
            }

            if (owner.service != null && owner.service.getHandler() != null && !owner.service.isClose()) {
                owner.service.getHandler().post(new RemoveNotifier(this));
            }

            if (owner.service != null && owner.service.getHandler() != null
                    && (owner.closing || owner.service.isClose())) {
                owner.service.getHandler().post(new ReleaseNotifier(this));
            }
        }
    }
}
