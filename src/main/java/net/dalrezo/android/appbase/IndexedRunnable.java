/*
 * Holds a sound index; running it plays that sound at once through the owning controller.
 */
package net.dalrezo.android.appbase;

class IndexedRunnable implements Runnable {
    final GameViewController owner;
    private final int index;
    IndexedRunnable(GameViewController owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public void run() {
        owner.playSoundNow(index);
    }
}
