/*
 * Running it sets the owning controller as its activity's host.
 */
package net.dalrezo.android.appbase;

class ActionRunnable implements Runnable {
    final GameViewController owner;
    ActionRunnable(GameViewController owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.getActivity().setHost(this.owner);
    }
}
