package com.brisato.lib.controller;

public interface StickSimService {
	void startStickSim();
}
