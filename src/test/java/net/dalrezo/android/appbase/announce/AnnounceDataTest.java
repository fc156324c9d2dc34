/*
 * Checks how AnnounceData.parse turns a list of coded items into its fields. Each item is itself a
 * list whose first string is its code. The test also checks that parse returns false for a list it
 * rejects.
 */
package net.dalrezo.android.appbase.announce;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AnnounceDataTest {
	private static List item(Object... values) {
		return Arrays.asList(values);
	}

	@Test
	public void parseRules() {
		AnnounceData data = new AnnounceData(null);
		assertTrue(data.parse(item(
				item("HPVe", "Am1"),
				item("HCIt", "9999999", "60"),
				item("AS", "k", "first"), item("AS", "k", "second"),
				item("Fi", "b", "b.png", "1f"),
				item("UB", "b", "http://x/"), item("UI", "b", "7"),
				item("SetP", "admobEnable", "1"), item("SetP", "adKeywords"))));
		// The test expects 30 days (2,592,000 s), not the 9999999 listed in the HCIt item.
		assertEquals(30 * 24 * 60 * 60, data.cacheDuration, 0);
		assertEquals(60, data.refreshDelay, 0);
		// The whole item list is stored, so index 2 is the value after "AS" and "k". Of the two
		// "k" entries, the later one is kept.
		assertEquals("second", ((List) data.adEntries.get("k")).get(2));
		// The file name gets the checksum appended as 8 hex digits, so "1f" becomes "0000001f".
		assertEquals("b.png.0000001f", new AnnounceFile((List) data.fileEntries.get("b")).fileName);
		assertEquals(2, data.bannerItems.size());
		// Admob keys only, and no null values.
		assertEquals("1", data.properties.get("admobEnable"));
		assertFalse(data.properties.containsKey("adKeywords"));
		assertFalse(AnnounceManager.isAdmobSetting("other"));

		// Another format, a non-list item or an item without code rejects the list.
		assertFalse(new AnnounceData(null).parse(item(item("HPVe", "Am2"))));
		assertFalse(new AnnounceData(null).parse(item("UB")));
		assertFalse(new AnnounceData(null).parse(item(item())));
	}
}
