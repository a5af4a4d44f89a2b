package com.brisato.lib.controller;

import android.content.Context;
import android.os.Handler;
import android.view.InputEvent;

/**
 * The gamepad SDK as a game uses it: register it, give it listeners, hand it
 * the activity's input events.
 */
public interface ControllerService {
	interface OnControllerSeviceListener {
		void onControllerServiceReady(boolean isSucc);
	}

	void register(Context context) throws ControllerServiceException;

	void register() throws ControllerServiceException;

	void unregister();

	void setHandler(Handler handler);

	void setEnable(boolean enable);

	boolean isServiceEnable();

	boolean hasDeviceConnected();

	boolean handleExternalInput(InputEvent event);

	boolean checkBrisatoInstall(Context context, boolean isBack);

	void setKeyListener(OnKeyListener listener);

	void setStickListener(OnStickListener listener);

	void setSimpleStickListener(OnSimpleStickListener listener);

	void setStateListener(OnStateListener listener);

	void setControllerServiceListener(OnControllerSeviceListener listener);

	void setAccListener(OnAccListener listener);

	void setGyroListener(OnGyroListener listener);

	void setAutoGameGuide(boolean autoGameGuide);

	void setVRMode(boolean vrMode);

	void setEnableL2R2(boolean enable);

	void setAutoDriverCheck(boolean autoCheck);

	void setSupportStickHatMode(boolean support);
}
