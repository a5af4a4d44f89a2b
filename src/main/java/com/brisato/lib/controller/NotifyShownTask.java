/*
 * Reports the cursor's shown state and event mode to the service after a creation.
 */
package com.brisato.lib.controller;

final class NotifyShownTask implements Runnable {
	private CreateCursorTask task;

	NotifyShownTask(CreateCursorTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		this.task.cursor.service.notifyCursorShow(
				this.task.cursor.isCursorShow(), this.task.cursor.mode);
	}
}
