/*
 * Checked exception for payment errors; its constructors pass a message, a cause, both or neither
 * to Exception.
 */
package com.brisato.payment;

/**
 * 支付异常
 */
public class PaymentException extends Exception {

	private static final long serialVersionUID = -3036713932617410432L;

	public PaymentException() {
		super();
	}

	public PaymentException(String msg) {
		super(msg);
	}

	public PaymentException(String msg, Throwable t) {
		super(msg, t);
	}

	public PaymentException(Throwable t) {
		super(t);
	}

}
