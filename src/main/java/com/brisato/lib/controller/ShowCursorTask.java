package com.brisato.lib.controller;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;

final class ShowCursorTask implements Runnable {
    final CursorOverlay owner;

    ShowCursorTask(CursorOverlay owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.windowManager != null) {
            synchronized (CursorOverlay.lock) {
                if (owner.service != null && owner.service.getContext() != null) {
                    owner.cursorView = new ImageView(owner.service.getContext());
                    owner.secondCursorView = new ImageView(owner.service.getContext());
                    if (owner.cursorBitmap != null) {
                        owner.cursorView.setImageBitmap(owner.cursorBitmap);
                        owner.secondCursorView.setImageBitmap(owner.cursorBitmap);
                    } else if (owner.cursorResId > 0) {
                        owner.cursorView.setImageResource(owner.cursorResId);
                        owner.secondCursorView.setImageResource(owner.cursorResId);
                    } else if (owner.cursorPath != null) {
                        File f = new File(owner.cursorPath);
                        if (f.exists()) {
                            owner.cursorView.setImageBitmap(CursorOverlay.decodeSampledBitmap(f, owner.imageWidth, owner.imageHeight));
                            owner.secondCursorView.setImageBitmap(CursorOverlay.decodeSampledBitmap(f, owner.imageWidth, owner.imageHeight));
                        } else {
                            owner.cursorView = null;
                            owner.secondCursorView = null;
                            return;

                        }
                    }
                    owner.cursorView.setScaleType(ImageView.ScaleType.FIT_XY);
                    owner.secondCursorView.setScaleType(ImageView.ScaleType.FIT_XY);

                    owner.layoutParams = new WindowManager.LayoutParams();

                    owner.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                    owner.layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                    owner.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    owner.updateScreenMetrics();

                    if (owner.originX >= 0 && owner.originY >= 0) {
                        owner.layoutParams.x = owner.originX;
                        owner.layoutParams.y = owner.originY;
                    } else {
                        CursorOverlay.placeCursor(owner.screenWidth, owner.screenHeight, 0, owner.layoutParams, owner.sensitivity);
                    }

                    owner.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    owner.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    owner.layoutParams.format = PixelFormat.RGBA_8888;
                    try {
                        GlobalLog.e("ADD VIEW: " + owner.cursorView);
                        owner.windowManager.addView(owner.cursorView, owner.layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                        owner.cursorView = null;
                    }

                    owner.secondCursorParams = new WindowManager.LayoutParams();

                    owner.secondCursorParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                    owner.secondCursorParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                    owner.secondCursorParams.gravity = Gravity.LEFT | Gravity.TOP;
                    owner.updateScreenMetrics();

                    if (owner.originX >= 0 && owner.originY >= 0) {
                        owner.secondCursorParams.x = (int) (owner.layoutParams.x + (float) owner.screenWidth * (1.0f + owner.sensitivity * 4));
                        owner.secondCursorParams.y = owner.originY;
                    } else {
                        CursorOverlay.placeCursor(owner.screenWidth, owner.screenHeight, 1, owner.secondCursorParams, owner.sensitivity);
                    }

                    owner.secondCursorParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    owner.secondCursorParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    owner.secondCursorParams.format = PixelFormat.RGBA_8888;
                    try {
                        GlobalLog.e("ADD VIEW2: " + owner.secondCursorView);
                        owner.windowManager.addView(owner.secondCursorView, owner.secondCursorParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                        owner.secondCursorView = null;
                    }

                    owner.adjustOrientation();

                    if (owner.handler != null) {
                        // align the cursor with the activity window afterwards
                        owner.handler.sendEmptyMessageDelayed(WindowCursor.ADJUST_OFFSET, 500);
                    }
                    if (owner.service != null && owner.service.getHandler() != null && !owner.service.isClose()) {
                        owner.service.getHandler().post(new ShowNotifier(this));
                    }
                }
            }
        }
    }
}
