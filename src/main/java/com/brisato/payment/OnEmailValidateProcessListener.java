/*
 * Callback interface that delivers one int result code for email validation.
 */
package com.brisato.payment;

public interface OnEmailValidateProcessListener {
	/**
	 * @param result PAYMENT_RES_
	 */
	public void onEmailValidateRes(int result);
}
