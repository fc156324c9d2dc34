/*
 * Running it calls b on the ad view only when the view has no parent; an attached view is left
 * untouched.
 */
package net.dalrezo.android.appbase;

import com.google.ads.AdView;

class GoogleAdRemoveRunnable implements Runnable {
    final AdActivityBase owner;
    private final AdView adView;

    GoogleAdRemoveRunnable(AdActivityBase owner, AdView adView) {
        this.owner = owner;
        this.adView = adView;
    }

    public void run() {
        if (this.adView.getParent() == null) {
            this.adView.b();
        }
    }
}
