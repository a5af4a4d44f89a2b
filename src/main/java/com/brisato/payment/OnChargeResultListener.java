package com.brisato.payment;

/**
 * 当达到支付后端后，后端充值结果
 */
public interface OnChargeResultListener {
	/**
	 * 当前orderid的支付状态更新
	 * @param orderid 支付单的id
	 * @param payRes 支付结果，PAYMENT_RES_
	 */
	public void onChargeStateUpdate(String orderid, int payRes);

}
