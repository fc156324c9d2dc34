/*
 * Holds a music change for later: running it plays the stored music id through the owning
 * controller and passes the preempt flag unchanged.
 */
package net.dalrezo.android.appbase;

class UpdateRunnable implements Runnable {
    final GameViewController owner;
    private final int musicId;
    private final boolean preempt;
    UpdateRunnable(GameViewController owner, int musicId, boolean preempt) {
        this.owner = owner;
        this.musicId = musicId;
        this.preempt = preempt;
    }

    public void run() {
        owner.playMusicNow(musicId, preempt);
    }
}
