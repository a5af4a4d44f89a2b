package com.brisato.lib.controller;

/**
 * Stick simulation, which the driver service performs: turned on in the config it is sent.
 */
final class StickSimServiceImpl implements StickSimService {
	private ControllerServiceImpl service;

	StickSimServiceImpl(ControllerServiceImpl service) {
		this.service = service;
	}

	@Override
	public void startStickSim() {
		service.config.setStickSimStart(true);
		service.updateSdkState();
	}
}
