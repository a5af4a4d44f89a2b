package com.brisato.lib.controller;

/**
 * Dpad mode: the controller's keys become the activity's dpad keys (the
 * cursor's dpad key map), and the driver is told.
 */
final class DpadServiceImpl implements DpadService {
	private ControllerServiceImpl service;

	DpadServiceImpl(ControllerServiceImpl service) {
		this.service = service;
	}

	@Override
	public void startDpadMode(int mode) {
		service.getCursorService().enableDpad();
		service.config.setDpadStart(true);
		service.updateSdkState();
	}
}
