package com.brisato.lib.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The base activity of a gamepad game: it creates the controller service and
 * its parts on create and hands the activity's key and motion events to it.
 * The game registers the service in initBrisatoService().
 */
public abstract class SimpleControllerActivity extends Activity {
	protected ControllerService mControllerService;
	protected CombKeyService mCombKeyService;
	protected StickSimService mStickSimService;
	protected ContinuesKeyService mContinuesKeyService;
	protected CursorService mCursorService;
	protected DpadService mDpadService;
	protected boolean isAutoCheckDriver = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ControllerServiceImpl service = (ControllerServiceImpl) Controller.getControllerService(this);
		service.setAutoDriverCheck(isAutoCheckDriver);
		mControllerService = service;
		mCombKeyService = service;
		mStickSimService = service.getStickSimService();
		mCursorService = service.getCursorService();
		mDpadService = service.getDpadService();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// the game may have set VR mode in its onCreate: take the cursor of that mode
		mCursorService = ((ControllerServiceImpl) mControllerService).getCursorService();
	}

	protected abstract void initBrisatoService();

	protected abstract void setScreenOnMode(boolean on);

	public abstract void startCursorMode(int resId);

	public abstract boolean isControllerServiceEnable();

	public abstract ControllerService getControllerService();

	public abstract CombKeyService getCombKeyService();

	public abstract StickSimService getStickSimService();

	public abstract ContinuesKeyService getContinuesKeyService();

	public abstract CursorService getCursorSerivce();

	public abstract DpadService getDpadService();

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mControllerService != null && mControllerService.handleExternalInput(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		if (mControllerService != null && mControllerService.handleExternalInput(event)) {
			return true;
		}
		return super.dispatchGenericMotionEvent(event);
	}
}
