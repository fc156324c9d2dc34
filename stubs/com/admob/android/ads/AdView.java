/*
 * Stand-in for the old AdMob SDK's banner view (its published names are obfuscated). It is a
 * plain view that serves no ads: it only keeps the colours and keywords it is given.
 */
package com.admob.android.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	int textColor, primaryColor;
	String keywords;
	boolean destroyed;

	public AdView(Context context) {
		super(context);
	}

	/** Text colour. */
	public void c(int color) {
		textColor = color;
	}

	/** Primary colour. */
	public void d(int color) {
		primaryColor = color;
	}

	/** Keywords for targeting. */
	public void a(String keywords) {
		this.keywords = keywords;
	}

	/** Stops refreshing and frees the view. */
	public void d() {
		destroyed = true;
	}
}
