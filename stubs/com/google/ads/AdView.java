/*
 * Stand-in for the Google ads SDK's banner view (obfuscated member names). It is a plain view
 * of the banner's size that shows no ad: loading only keeps the request.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	final as size;
	final String adUnitId;
	ai lastRequest;
	boolean destroyed;

	public AdView(Activity activity, as size, String adUnitId) {
		super(activity);
		this.size = size;
		this.adUnitId = adUnitId;
	}

	/** Takes the ad size (in dp), as a banner does. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (size.width * density), widthMeasureSpec),
				resolveSize((int) (size.height * density), heightMeasureSpec));
	}

	/** Loads an ad for the request. */
	public void a(ai request) {
		lastRequest = request;
	}

	/** Frees the view. */
	public void b() {
		destroyed = true;
	}
}
