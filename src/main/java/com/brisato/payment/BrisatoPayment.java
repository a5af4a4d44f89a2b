package com.brisato.payment;

public class BrisatoPayment {

	/** 当前版本号 */
	public static final int VERSION = 0;
	/** 服务名称 */
	public static final String SERVICE_NAME = "com.brisato.payment.service";
	/** 服务版本号 */
	public static int SERVICE_VERSION = 80;
	/** intent 启动登录界面 */
	public static final String UI_LOGIN = "com.brisato.login";
	/** intent 启动注册界面*/
	public static final String UI_REGISTER = "com.brisato.register";

	public static int getVersion() {
		return VERSION;
	}

	/**
	 * Get a new Brisato Payment Service Object
	 */
	public static BrisatoPaymentService getPaymentService() {
		// Each call builds a new instance; nothing here is shared between callers.
		return new BrisatoPaymentServiceImpl();
	}
	/**
	 * 判断是不是老版本
	 * */
	public static boolean isOldVersion() {
		// SERVICE_VERSION is not final. With its default of 80 this returns false.
		return SERVICE_VERSION<79 ;
	}
}
