package com.brisato.payment;

/**
 * 支付方式
 *
 */
public class PaymentMethod {
	/**
	 * 短信支付模式
	 */
	public static final int PAYMENT_METHOD_SMS = 0x01;
	/**
	 * 支付宝支付模式
	 */
	public static final int PAYMENT_METHOD_ALIPAY = 0x02;
	/**
	 * 由用户选择支付方式
	 */
	public static final int PAYMENT_METHOD_USER_SELECT = 0x400;
	
}
