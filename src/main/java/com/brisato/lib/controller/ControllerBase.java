package com.brisato.lib.controller;

import android.os.Bundle;

abstract class ControllerBase {
	protected Bundle data = new Bundle();

	public Bundle getBundleData() {
		return data;
	}
}
