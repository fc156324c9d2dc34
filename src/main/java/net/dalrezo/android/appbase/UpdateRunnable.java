package net.dalrezo.android.appbase;

/**
 * Defers playMusicNow with fixed arguments to whichever thread runs this.
 */
class UpdateRunnable implements Runnable {
    final GameViewController owner;
    private final int mode;
    private final boolean force;
    UpdateRunnable(GameViewController owner, int mode, boolean force) {
        this.owner = owner;
        this.mode = mode;
        this.force = force;
    }

    public void run() {
        owner.playMusicNow(mode, force);
    }
}
