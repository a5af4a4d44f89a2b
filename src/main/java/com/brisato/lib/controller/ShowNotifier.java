package com.brisato.lib.controller;

final class ShowNotifier implements Runnable {
    private ShowCursorTask task;

    ShowNotifier(ShowCursorTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Reads cursor state and mode when run executes, not at construction.
        task.owner.service.notifyCursorShow(task.owner.isCursorShow(), task.owner.mode);
    }
}
