package com.brisato.payment;

/**
 * 当支付完客户端操作，拿到支付处理后结果
 */
public interface OnPaymentResultListener {
	/**
	 * 当前orderid的支付状态更新，唯一支付结束标志为：payState表示state=2/3/4
	 * @param orderid 支付单的id
	 * @param payState 支付Server状态 - PAYMENT_STATE_
	 * @param order 如果为支付成功，则有可能order对象不为空，应检查支付结果 - PaymentOrder.PAYMENT_RES_SUCC
	 */
	public void onPaymentStateUpdate(String orderid, int payState, PaymentOrder order);
}
