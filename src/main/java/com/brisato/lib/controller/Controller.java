package com.brisato.lib.controller;

import android.content.Context;

public final class Controller {
	/**
	 * A new controller service; register(Context) gives it its context.
	 */
	public static ControllerService getControllerService() {
		return new ControllerServiceImpl(null);
	}

	/**
	 * A new controller service for the context; register() starts it.
	 */
	public static ControllerService getControllerService(Context context) {
		return new ControllerServiceImpl(context);
	}
}
