package com.brisato.core.service.manager;

import android.os.Bundle;

public final class CmdMessage
{
	private int cmd;
	public Bundle data;
	
	public CmdMessage(int code) {
		this.cmd = code;
		this.data = new Bundle();
		this.data.putInt("cmd", cmd);
	}
	
	public CmdMessage(Bundle bundle) {
		if (bundle == null) {
			this.cmd = -1;
			this.data = null;
			return;
		}
		this.cmd = bundle.getInt("cmd");
		this.data = bundle;
	}
	
	public final int getCmd() {
		return this.cmd;
	}
	
	public final Bundle getDataBundle() {
		Bundle bundle = null;
		if (this.data != null) {
			bundle = this.data.getBundle("data_bundle");
		}
		return bundle;
	}
	
	public final long getLong(final String s) {
		long l = -1L;
		if (this.data != null) {
			l = this.data.getLong(s);
		}
		return l;
	}
	
	public final String getString(final String s) {
		String s2 = null;
		if (this.data != null) {
			s2 = this.data.getString(s);
		}
		return s2;
	}
	
	public final void putLong(final String s, final long l) {
		if (this.data != null) {
			this.data.putLong(s, l);
		}
	}
	
	public final void putString(final String s, final String s2) {
		if (this.data != null) {
			this.data.putString(s, s2);
		}
	}
	
	public final void setData(final Bundle bundle) {
		if (this.data != null) {
			this.data.putBundle("data_bundle", bundle);
		}
	}
}
