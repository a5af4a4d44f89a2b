package com.brisato.payment;

/**
 * Callback for a login attempt; account only carries data when result reports success.
 */
public interface OnLoginProcessListener {
	/**
	 * @param account 结果为登录成功时账户信息。
	 * @param result	 PAYMENT_RES_
	 */
	public void onLoginRes(BrisatoAccount account, int result);
}
