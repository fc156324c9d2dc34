package net.dalrezo.android.appbase;

class InitTickerRunnable implements Runnable {
    final GameViewController owner;
    private final long delay;
    InitTickerRunnable(GameViewController owner, long delay) {
        this.owner = owner;
        this.delay = delay;
    }

    /**
     * The frame handler is created only once. Later runs only reschedule it with the new delay.
     */
    public void run() {
        if (owner.frameHandler == null) {
            owner.frameHandler = new FrameHandler(owner.getSettings());
        }
        owner.frameHandler.schedule(owner, delay);
    }

}
