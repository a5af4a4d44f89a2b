/*
 * Holds one account's state and the status codes reported for login, registration and email
 * validation, and carries the account between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must write and read the same fields in the same order, and CREATOR
 * rebuilds instances through that constructor. The access token is kept only in memory: it is
 * neither parceled nor included in toString.
 */
package com.brisato.payment;

import android.os.Parcel;
import android.os.Parcelable;

public class BrisatoAccount implements Parcelable {

	/**
	 * 接口返回状态码
	 */
	public static final int STATE_LOGIN_SUCC = 0;
	/**
	 * Login results use 0 to 3, registration the 10s and email validation the 20s, so a code's
	 * range tells which operation produced it.
	 */
	public static final int STATE_LOGIN_WRONG_PASS = 1;
	public static final int STATE_LOGIN_NO_USER = 2;
	public static final int STATE_LOGIN_FAILED = 3;
	
	public static final int STATE_REG_SUCC = 10;
	public static final int STATE_REG_ALREADY_USER = 11;
	public static final int STATE_REG_FAILED = 12;
	public static final int STATE_REG_VALIDATE_FAILED = 13;
	
	public static final int STATE_EMAIL_VALIDATE_SUCC = 20;
	public static final int STATE_EMAIL_VALIDATE_WRONG_CODE = 21;
	public static final int STATE_EMAIL_VALIDATE_FAILED = 22;
	public static final int STATE_EMAIL_VALIDATE_INVALID_ACCOUNT = 23;
	public static final int STATE_EMAIL_VALIDATE_ALREADY = 24;
	public static final int STATE_EMAIL_VALIDATE_OTHERS = 25;
	
	/**
	 * 参数无效
	 */
	public static final int STATE_INVALID_PARA = -1;

	/**
	 * 网络错误
	 */
	public static final int STATE_NETWORK_ERROR = -2;
	
	/**
	 * 用户取消操作
	 */
	public static final int STATE_USER_CANCEL = 1024;
	
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSOWRD = "password";
	public static final String KEY_UID = "uid";

	private String username;
	private int userId;
	private double coins;
	private boolean login;
	private boolean emailState;
	private long loginTime;
	private boolean auth;
	private String email;
	
	private String accessToken;
	
	/**
	 * 未登录的账户
	 */
	public BrisatoAccount() {
	}
	
	/**
	 * Builds a known but logged-out account with coins and loginTime set to -1, while the
	 * no-argument constructor leaves both at 0.
	 */
	public BrisatoAccount(int userId, String username){
		setUserId(userId);
		setUsername(username);
		setCoins(-1);
		setEmailState(false);
		setLogin(false);
		setLoginTime(-1);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public double getCoins() {
		return coins;
	}

	public String getEmail() {
		return email;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public int getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public boolean isAuth() {
		return auth;
	}

	public boolean isEmailVerified() {
		return emailState;
	}

	public boolean isLogin() {
		return login;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAuth(boolean auth) {
		this.auth = auth;
	}

	public void setCoins(double coins) {
		this.coins = coins;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmailState(boolean emailState) {
		this.emailState = emailState;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String toString() {
		// accessToken is left out of this text, so logging an account does not print its token.
		return "BrisatoAccount [username=" + username + ", userId=" + userId
				+ ", coins=" + coins + ", isLogin=" + login + ", emailState="
				+ emailState + ", isAuth=" + auth + ", loginTime=" + loginTime
				+ ", email=" + email + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(username);
		dest.writeInt(userId);
		dest.writeDouble(coins);
		// The login flag is written inverted, 0 for logged in and 1 for logged out, while the
		// other booleans write 1 for true; the Parcel constructor reads it back with the same
		// rule, so both sides must change together.
		dest.writeInt((login ? 0 : 1));
		dest.writeInt((emailState ? 1 : 0));
		dest.writeLong(loginTime);
		dest.writeInt((auth ? 1 : 0));
		dest.writeString(email);
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; accessToken is not in the
	 * parcel, so it stays null on the rebuilt object.
	 */
	public BrisatoAccount(Parcel in) {
		username = in.readString();
		userId = in.readInt();
		coins = in.readDouble();
		login = (in.readInt() == 0);
		emailState = (in.readInt() == 1);
		loginTime = in.readLong();
		auth = (in.readInt() == 1);
		email = in.readString();
	}

	/**
	 * Lets Android rebuild single accounts and arrays of them from a Parcel.
	 */
	public static final Creator<BrisatoAccount> CREATOR = new Creator<BrisatoAccount>() {

		@Override
		public BrisatoAccount createFromParcel(Parcel source) {
			return new BrisatoAccount(source);
		}

		@Override
		public BrisatoAccount[] newArray(int size) {
			return new BrisatoAccount[size];
		}
	};

}
