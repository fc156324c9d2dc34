package net.dalrezo.android.appbase.announce;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * One banner of the announce: the item's image, which opens its action, and a close control.
 * Items: ("UB", file key, url) opens the url; ("UI", file key, jump target id) jumps to the target.
 */
public class AMBannerView extends FrameLayout {

	private final AnnounceManager owner;

	AMBannerView(AnnounceManager owner, List item, Bitmap bitmap) {
		super(owner.getAppContext().getContext());
		this.owner = owner;

		ImageView image = new ImageView(getContext());
		image.setImageBitmap(bitmap);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setOnClickListener(new BannerClickListener(this, item));
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		TextView close = new TextView(getContext());
		close.setText("\u00d7");
		close.setPadding(8, 0, 8, 0);
		close.setOnClickListener(new BannerCloseListener(this));
		addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public AnnounceManager getOwner() {
		return owner;
	}

	void handleClick(List action) {
		if ("UI".equals(AnnounceUtils.getString(action, 0))) {
			owner.getAppContext().jumpTo(AnnounceUtils.getInt(action, 2));
		} else if (AnnounceUtils.getString(action, 2) != null) {
			owner.getAppContext().openUrl(AnnounceUtils.getString(action, 2));
		}
	}
}
