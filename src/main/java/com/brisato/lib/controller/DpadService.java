package com.brisato.lib.controller;

public interface DpadService {
	void startDpadMode(int mode);
}
