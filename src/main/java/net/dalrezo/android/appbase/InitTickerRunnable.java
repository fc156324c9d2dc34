package net.dalrezo.android.appbase;

class InitTickerRunnable implements Runnable {
    final GameViewController owner;
    private final long delay;
    InitTickerRunnable(GameViewController owner, long delay) {
        this.owner = owner;
        this.delay = delay;
    }

    /**
     * The drawer is created only once. Later runs only reschedule it with the new delay.
     */
    public void run() {
        if (owner.drawer == null) {
            owner.drawer = new FrameHandler(owner.getSettings());
        }
        owner.drawer.schedule(owner, delay);
    }

}
