/*
 * Stand-in for the Google ads SDK's ad request (obfuscated name): it collects test devices and
 * keywords and is never sent anywhere.
 */
package com.google.ads;

import java.util.ArrayList;
import java.util.List;

public class ai {
	/** The emulator's test device id. */
	public static final String a = "TEST_EMULATOR";

	final List<String> testDevices = new ArrayList<String>();
	final List<String> keywords = new ArrayList<String>();

	/** Adds a test device. */
	public void b(String device) {
		testDevices.add(device);
	}

	/** Adds keywords. */
	public void a(String keyword) {
		keywords.add(keyword);
	}
}
