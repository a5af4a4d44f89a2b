package com.brisato.lib.controller;

public class ControllerServiceException extends Exception {
	public ControllerServiceException(String message) {
		super(message);
	}
}
