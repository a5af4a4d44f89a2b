/*
 * Wraps a Bundle as a command message. The int constructor builds a fresh bundle with the code
 * under "cmd", and the Bundle constructor adopts a received bundle and reads the code back. A
 * nested payload lives under "data_bundle", and every accessor tolerates a missing bundle.
 */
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
			// A null bundle gives cmd -1 and no data, so each getter then returns its default and
			// each setter does nothing.
			this.cmd = -1;
			this.data = null;
			return;
		}
		// A bundle without a "cmd" key reads as 0 here, not -1.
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
	
	public final long getLong(final String key) {
		// -1 only marks a missing bundle; a missing key still reads as 0 from Bundle.getLong.
		long value = -1L;
		if (this.data != null) {
			value = this.data.getLong(key);
		}
		return value;
	}
	
	public final String getString(final String key) {
		String value = null;
		if (this.data != null) {
			value = this.data.getString(key);
		}
		return value;
	}
	
	public final void putLong(final String key, final long value) {
		if (this.data != null) {
			this.data.putLong(key, value);
		}
	}
	
	public final void putString(final String key, final String value) {
		if (this.data != null) {
			this.data.putString(key, value);
		}
	}
	
	public final void setData(final Bundle bundle) {
		if (this.data != null) {
			this.data.putBundle("data_bundle", bundle);
		}
	}
}
