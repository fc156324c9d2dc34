/*
 * Replaces the controller's frame loop with a new one running on its own thread; the old loop is
 * only asked to stop, not waited for.
 */
package net.dalrezo.android.appbase;

class StartSyncRunnable implements Runnable {
    final GameViewController owner;
    private final long delay;
    StartSyncRunnable(GameViewController owner, long delay) {
        this.owner = owner;
        this.delay = delay;
    }

    public void run() {
        final ThreadedFrameLoop oldRef = owner.frameLoop;
        if (oldRef != null) {
            oldRef.requestStop();
        }

        owner.frameLoop = new ThreadedFrameLoop(owner.getSettings());
        final Thread t = new Thread(owner.frameLoop);
        // The schedule is set before the thread starts, so the thread sees it.
        owner.frameLoop.schedule(owner, delay);
        t.start();
    }
}
