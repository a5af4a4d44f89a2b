package com.brisato.lib.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * A guide image shown over the game in a window of its own.
 */
abstract class BaseGuideManager {
	Context mContext;
	Handler mHandler;
	WindowManager windowManager = null;
	int screenWidth = 0;
	long lastShowTime = 0;
	ImageView leftGuideView = null;
	WindowManager.LayoutParams leftLayoutParams = null;
	Bitmap guideBitmap = null;

	BaseGuideManager(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	final WindowManager.LayoutParams createLayoutParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		params.format = PixelFormat.RGBA_8888;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		return params;
	}

	/**
	 * The guide image: the asset prefix + ".png", or null.
	 */
	final Bitmap loadGuideBitmap(Context context, String prefix) {
		InputStream input = null;
		try {
			input = context.getAssets().open(prefix + ".png");
			return BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			GlobalLog.e("NO GUIDE IMAGE: " + prefix);
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
