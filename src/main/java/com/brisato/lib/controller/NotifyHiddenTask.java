/*
 * Reports the cursor's shown state and event mode to the service after a removal.
 */
package com.brisato.lib.controller;

final class NotifyHiddenTask implements Runnable {
	private RemoveCursorTask task;

	NotifyHiddenTask(RemoveCursorTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		this.task.cursor.service.notifyCursorShow(this.task.cursor.isCursorShow(), this.task.cursor.mode);
	}
}
