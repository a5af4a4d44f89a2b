package com.brisato.push.lib;

import android.content.DialogInterface;
import android.os.Process;

	final class UpdateManager$2 implements DialogInterface.OnClickListener {
		private UpdateManager manager;
		UpdateManager$2(UpdateManager manager) {
			this.manager = manager;
		}
		public final void onClick(DialogInterface dialog, final int which) {
			dialog.dismiss();
			if (this.manager.progressDialog != null) {
				this.manager.progressDialog.dismiss();
				this.manager.progressDialog = null;
			}
			this.manager.listener.onDownloadCancelled(this.manager.pendingPush);
			if (this.manager.pendingPush != null && this.manager.pendingPush.type == 5 && !this.manager.killOnExit) {
				Process.killProcess(Process.myPid());
			}
			this.manager.pendingPush = null;
			this.manager.killOnExit = true;
		}
	};
