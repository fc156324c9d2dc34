/*
 * Stand-in for the Google ads SDK's ad size (obfuscated name): only the banner size is used.
 */
package com.google.ads;

public class as {
	public static final as a = new as(320, 50);

	final int width, height;

	as(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
