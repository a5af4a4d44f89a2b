package com.brisato.lib.controller;

public interface IControllerInternalService extends ControllerService {
	CursorService getCursorService();

	DpadService getDpadService();

	StickSimService getStickSimService();
}
