package com.brisato.push.lib;

import android.content.DialogInterface;

	final class UpdateManager$3 implements DialogInterface.OnClickListener {
		UpdateManager$3(UpdateManager manager) {
		}
		public final void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
