/*
 * Click handler that passes its action data, fixed at construction, to the banner's handleClick,
 * so each banner item carries its own action.
 */
package net.dalrezo.android.appbase.announce;

import android.view.View;

import java.util.List;

class BannerClickListener implements View.OnClickListener {
	final AMBannerView banner;
	private final List actionData;

	BannerClickListener(AMBannerView banner, List actionData) {
		this.banner = banner;
		this.actionData = actionData;
	}

	public void onClick(View v) {
		banner.handleClick(actionData);
	}
}
