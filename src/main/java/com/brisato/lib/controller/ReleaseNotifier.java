package com.brisato.lib.controller;

final class ReleaseNotifier implements Runnable {
    private RemoveCursorTask task;

    ReleaseNotifier(RemoveCursorTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.owner.release();
    }
};
