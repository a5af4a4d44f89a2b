package com.brisato.lib.controller;

final class RemoveNotifier implements Runnable {
    private RemoveCursorTask task;

    RemoveNotifier(RemoveCursorTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.owner.service.notifyCursorShow(task.owner.isCursorShow(), task.owner.mode);
    }
}
