package com.brisato.push.lib;

import android.content.DialogInterface;
import android.view.KeyEvent;

	final class UpdateManager$4 implements DialogInterface.OnKeyListener {
		private final DialogInterface.OnClickListener confirmListener;
		private final DialogInterface.OnClickListener cancelListener;
		UpdateManager$4(UpdateManager manager, final DialogInterface.OnClickListener confirmListener, final DialogInterface.OnClickListener cancelListener) {
			this.confirmListener = confirmListener;
			this.cancelListener = cancelListener;
		}
		@Override
		public final boolean onKey(final DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					confirmListener.onClick(dialog, 0);
				}
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					cancelListener.onClick(dialog, 0);
				}
			}
			return true;
		}
	};
