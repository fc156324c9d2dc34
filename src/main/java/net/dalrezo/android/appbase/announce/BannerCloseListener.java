/*
 * Close-button handler that asks the banner's owner to close with code 3.
 */
package net.dalrezo.android.appbase.announce;

import android.view.View;

class BannerCloseListener implements View.OnClickListener {
	final AMBannerView banner;

	BannerCloseListener(AMBannerView banner) {
		this.banner = banner;
	}

	public void onClick(View v) {
		banner.getOwner().close(3);
	}
}
