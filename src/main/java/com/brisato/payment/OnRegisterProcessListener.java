package com.brisato.payment;

/**
 * Callback for a registration attempt; account only carries data when result reports success.
 */
public interface OnRegisterProcessListener {
	/**
	 * @param account 结果为注册成功时账户信息。
	 * @param result PAYMENT_RES_
	 */
	public void onRegisterRes(BrisatoAccount account, int result);
}
