/*
 * Declares the payment client API. A caller registers the service with a Context, optionally
 * passing a tenant app key and a readiness listener. It then starts login, registration, payment
 * or order list requests, whose results come back through the listener passed to each call.
 * unregisterService removes the binding.
 */
package com.brisato.payment;

import android.content.Context;

public interface BrisatoPaymentService {

	public interface OnPaymentSeviceListener {

		/**
		 * Called once the service is ready, with a flag saying whether the connected service is an
		 * old version.
		 */
		public void onPaymentServiceReady(boolean isOldVersion);

	}

	/**
	 * 请求类型
	 */
	public final static int REQUEST_LOGIN = 0;
	public final static int REQUEST_REGISTER = 1;

	/**
	 * 检查 Brisato 是否已安装
	 */
	boolean checkBrisatoInstall(Context ctx, boolean isBack);

	void checkPaymentState(String remark, OnPaymentResultListener listener);

	BrisatoAccount getCurrentAccount();

	/**
	 * @return int[]支持的登录等方式
	 */
	int[] getSupportMethod();

	/**
	 * 获取当前登录账户token
	 */
	String getUserToken();

	boolean isCurrentAccountLogin();

	boolean isDialogShowing();

	boolean isServiceEnable();

	boolean registerService(Context ctx);

	boolean registerService(Context ctx, OnPaymentSeviceListener listener);

	/**
	 * The registerService overloads differ only in whether a tenant app key and a readiness
	 * listener are passed; each returns a boolean.
	 */
	boolean registerService(String tenantAppKey, Context ctx);

	boolean registerService(String tenantAppKey, Context ctx,
			OnPaymentSeviceListener listener);

	void requestOrderList(OnOrderListListener listener);

	/**
	 * 是否允许其他activity打开PaymentService界面
	 * 
	 * @param enable
	 */
	void setEnable(boolean enable);

	/**
	 * 设置回调
	 * 
	 * @param listener
	 */
	void setPaymentServiceListener(OnPaymentSeviceListener listener);

	void startLogin(OnLoginProcessListener listener);

	void startLogin(OnLoginProcessListener listener, boolean isBack);

	/**
	 * Takes the username and password as arguments, while startLogin takes only the listener.
	 */
	void startLoginBack(String username, String password,
			OnLoginProcessListener listener);

	int startPaymentProcess(PaymentOrder order, OnPaymentResultListener listener);

	int startPaymentProcessBack(PaymentOrder order,
			OnPaymentResultListener listener);

	void startRegister(OnRegisterProcessListener listener);

	void startRegisterBack(String username, String password,
			OnRegisterProcessListener listener);

	/**
	 * 去除绑定
	 */
	void unregisterService();

}
