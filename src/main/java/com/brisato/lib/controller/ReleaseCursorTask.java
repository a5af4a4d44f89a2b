/*
 * Calls the cursor's release on the service handler after a closing removal.
 */
package com.brisato.lib.controller;

final class ReleaseCursorTask implements Runnable {
	private RemoveCursorTask task;

	ReleaseCursorTask(RemoveCursorTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		this.task.cursor.release();
	}
}
