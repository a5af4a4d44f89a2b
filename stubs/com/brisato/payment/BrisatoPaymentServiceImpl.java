/*
 * Stand-in for the Veloxa payment platform (billing and sign-in) behind BrisatoPayment.getPaymentService(),
 * which cannot be had here. Billing: every payment answers not paid (PAYMENT_RES_FAILED, state
 * PAYMENT_STATE_CLIENT_FAILED) and no order is ever paid. Sign-in: accounts registered through it are kept
 * (in this process) and log in with their password; startLogin/startRegister open the SDK's own screens
 * (intents BrisatoPayment.UI_LOGIN / UI_REGISTER with the "client" PaymentClient extra), and the listener
 * given to them hears the result of the sign-in done there. Listeners are called on the main thread.
 */
package com.brisato.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class BrisatoPaymentServiceImpl implements BrisatoPaymentService {

	/** registered accounts by username, and their passwords */
	private static final Map<String, BrisatoAccount> accounts = new HashMap<String, BrisatoAccount>();
	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static BrisatoAccount currentAccount;
	/** listeners of the screens opened by startLogin/startRegister */
	private static OnLoginProcessListener pendingLogin;
	private static OnRegisterProcessListener pendingRegister;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private String appKey;
	private boolean enable = true;
	private OnPaymentSeviceListener serviceListener;

	@Override
	public boolean checkBrisatoInstall(Context ctx, boolean isBack) {
		return true;
	}

	@Override
	public void checkPaymentState(final String remark, final OnPaymentResultListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onPaymentStateUpdate(remark, PaymentOrder.PAYMENT_STATE_CLIENT_FAILED, null);
			}
		});
	}

	@Override
	public BrisatoAccount getCurrentAccount() {
		return currentAccount;
	}

	@Override
	public int[] getSupportMethod() {
		return new int[] { REQUEST_LOGIN, REQUEST_REGISTER };
	}

	@Override
	public String getUserToken() {
		return currentAccount == null ? null : currentAccount.getAccessToken();
	}

	@Override
	public boolean isCurrentAccountLogin() {
		return currentAccount != null && currentAccount.isLogin();
	}

	@Override
	public boolean isDialogShowing() {
		return false;
	}

	@Override
	public boolean isServiceEnable() {
		return context != null && enable;
	}

	@Override
	public boolean registerService(Context ctx) {
		return registerService(null, ctx, serviceListener);
	}

	@Override
	public boolean registerService(Context ctx, OnPaymentSeviceListener listener) {
		return registerService(null, ctx, listener);
	}

	@Override
	public boolean registerService(String tenantAppKey, Context ctx) {
		return registerService(tenantAppKey, ctx, serviceListener);
	}

	@Override
	public boolean registerService(String tenantAppKey, Context ctx, final OnPaymentSeviceListener listener) {
		context = ctx;
		appKey = tenantAppKey;
		serviceListener = listener;
		if (listener != null) {
			handler.post(new Runnable() {
				public void run() {
					// the SDK's screens read this as "the service is ready"
					listener.onPaymentServiceReady(true);
				}
			});
		}
		return true;
	}

	@Override
	public void requestOrderList(final OnOrderListListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onReceiveOrderList(new ArrayList<PaymentOrder>());
			}
		});
	}

	@Override
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	@Override
	public void setPaymentServiceListener(OnPaymentSeviceListener listener) {
		serviceListener = listener;
	}

	@Override
	public void startLogin(OnLoginProcessListener listener) {
		pendingLogin = listener;
		openScreen(BrisatoPayment.UI_LOGIN, REQUEST_LOGIN);
	}

	@Override
	public void startLogin(OnLoginProcessListener listener, boolean isBack) {
		startLogin(listener);
	}

	@Override
	public void startLoginBack(String username, String password, final OnLoginProcessListener listener) {
		BrisatoAccount account = accounts.get(username);
		int result;
		if (account == null) {
			result = BrisatoAccount.STATE_LOGIN_NO_USER;
		} else if (!passwords.get(username).equals(password)) {
			result = BrisatoAccount.STATE_LOGIN_WRONG_PASS;
			account = null;
		} else {
			result = BrisatoAccount.STATE_LOGIN_SUCC;
			logIn(account);
		}
		final BrisatoAccount res = account;
		final int code = result;
		final OnLoginProcessListener pending = pendingLogin;
		if (code == BrisatoAccount.STATE_LOGIN_SUCC) {
			pendingLogin = null;
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onLoginRes(res, code);
				if (pending != null && pending != listener) {
					pending.onLoginRes(res, code);
				}
			}
		});
	}

	@Override
	public int startPaymentProcess(final PaymentOrder order, final OnPaymentResultListener listener) {
		if (order.getOrderId() == null) {
			order.setOrderId(PaymentUtil.randomString(16));
		}
		order.setPayRes(PaymentOrder.PAYMENT_RES_FAILED);
		handler.post(new Runnable() {
			public void run() {
				listener.onPaymentStateUpdate(order.getOrderId(),
						PaymentOrder.getServiceState(order.getPayRes()), order);
			}
		});
		return 0;
	}

	@Override
	public int startPaymentProcessBack(PaymentOrder order, OnPaymentResultListener listener) {
		return startPaymentProcess(order, listener);
	}

	@Override
	public void startRegister(OnRegisterProcessListener listener) {
		pendingRegister = listener;
		openScreen(BrisatoPayment.UI_REGISTER, REQUEST_REGISTER);
	}

	@Override
	public void startRegisterBack(String username, String password, final OnRegisterProcessListener listener) {
		BrisatoAccount account = null;
		int result;
		if (accounts.containsKey(username)) {
			result = BrisatoAccount.STATE_REG_ALREADY_USER;
		} else {
			account = new BrisatoAccount(accounts.size() + 1, username);
			account.setEmail(username);
			accounts.put(username, account);
			passwords.put(username, password);
			logIn(account);
			result = BrisatoAccount.STATE_REG_SUCC;
		}
		final BrisatoAccount res = account;
		final int code = result;
		final OnRegisterProcessListener pending = pendingRegister;
		if (code == BrisatoAccount.STATE_REG_SUCC) {
			pendingRegister = null;
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onRegisterRes(res, code);
				if (pending != null && pending != listener) {
					pending.onRegisterRes(res, code);
				}
			}
		});
	}

	@Override
	public void unregisterService() {
		context = null;
		serviceListener = null;
	}

	private static void logIn(BrisatoAccount account) {
		account.setLogin(true);
		account.setLoginTime(System.currentTimeMillis());
		account.setAccessToken(PaymentUtil.randomString(32));
		currentAccount = account;
	}

	/** opens one of the SDK's screens with the client that the screens require */
	private void openScreen(String action, int requestCode) {
		PaymentClient client = new PaymentClient();
		client.setPackageName(context.getPackageName());
		// a game registered without its tenant key is known by its package name
		client.setKey(appKey != null ? appKey : context.getPackageName());
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra("client", client);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
