/*
 * Running it acts only on an ad view that has no parent: it hides the view and then calls d on it.
 */
package net.dalrezo.android.appbase;

import com.admob.android.ads.AdView;

class AdmobHideRunnable implements Runnable {
    final AdActivityBase owner;
    private final AdView adView;

    AdmobHideRunnable(AdActivityBase owner, AdView adView) {
        this.owner = owner;
        this.adView = adView;
    }

    public void run() {
        if (this.adView.getParent() == null) {
            this.adView.setVisibility(AdView.GONE);
            this.adView.d();
        }
    }
}
