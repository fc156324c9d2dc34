/*
 * Stand-in for the old AdMob SDK's global settings (obfuscated name). It keeps what it is told
 * and requests nothing.
 */
package com.admob.android.ads;

public class az {
	static String publisherId, testAction;
	static String[] testDevices;

	/** Publisher id. */
	public static void b(String id) {
		publisherId = id;
	}

	/** Test action. */
	public static void d(String action) {
		testAction = action;
	}

	/** Test devices. */
	public static void a(String[] devices) {
		testDevices = devices;
	}
}
