/*
 * Parses an announce plist: a top-level list of lists, each starting with a code string. Entries
 * are sorted into banner items, ad and file entries keyed by their second element, a base URL,
 * cache and refresh durations, banner size, allowed settings and a popup ad. parse returns false
 * on a malformed item or an unsupported format, leaving the fields partly filled.
 */
package net.dalrezo.android.appbase.announce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalrezo.android.appbase.AppBase;

public class AnnounceData {

	public static final String TAG = AnnounceData.class.getSimpleName();

	/**
	 * Default relative base, so files resolve in the plist's own directory when there is no "HFUr"
	 * entry.
	 */
	public String baseUrl = "./";
	public Map fileEntries = new HashMap();
	public Map adEntries = new HashMap();
	public List bannerItems = new ArrayList();
	/**
	 * Seconds, capped at 30 days (2,592,000s), as is refreshDelay.
	 */
	public double cacheDuration;
	public double refreshDelay;
	public float bannerWidth;
	public float bannerHeight;
	public HashMap properties = new HashMap();
	public List popupAd = null;
	
	private AppBase host;

	public AnnounceData(AppBase host) {
		this.host = host;
	}

	public boolean parse(List plistArray) {
		for (Object item : plistArray) {
			// A single non-list item, or one without a code string, rejects the whole plist.
			if (item == null || !(item instanceof List)) {
				return false;
			}
			List itemList = (List) item;
			String code = AnnounceUtils.getString(itemList, 0);
			if (code == null) {
				return false;
			} else if (code.equals("UB") || code.equals("UI")) {
				bannerItems.add(itemList);
			} else if (code.equals("AS") || code.equals("AU")) {
				// A later entry with the same key replaces an earlier one.
				adEntries.put(AnnounceUtils.getString(itemList, 1), itemList);
			} else if (code.equals("Fi")) {
				fileEntries.put(AnnounceUtils.getString(itemList, 1), itemList);
			} else if (code.equals("HFUr")) {
				baseUrl = AnnounceUtils.getString(itemList, 1);
			} else if (code.equals("HCIt")) {
				cacheDuration = AnnounceUtils.getDouble(itemList, 1);
				// E.g. 5,000,000 becomes 2,592,000; text that does not parse reads as 0.
				if (cacheDuration > 30.0 * 24.0 * 60.0 * 60.0) {
					cacheDuration = 30.0 * 24.0 * 60.0 * 60.0;
				}
				refreshDelay = AnnounceUtils.getDouble(itemList, 2);
				if (refreshDelay > 30.0 * 24.0 * 60.0 * 60.0) {
					refreshDelay = 30.0 * 24.0 * 60.0 * 60.0;
				}
			} else if (code.equals("HVSi")) {
				bannerWidth = (float) AnnounceUtils.getDouble(itemList, 1);
				bannerHeight = (float) AnnounceUtils.getDouble(itemList, 2);
			} else if (code.equals("HPVe")) {
				String format = AnnounceUtils.getString(itemList, 1);
				// Only format "Am1" is accepted; any other value, or none, rejects the plist.
				if (!"Am1".equals(format)) {
					return false;
				}
			} else if (code.equals("SetP")) {
				String key = AnnounceUtils.getString(itemList, 1);

				// Only keys that isAdmobSetting accepts are stored, and null values are skipped.
				if (AnnounceManager.isAdmobSetting(key)) {
					String value = AnnounceUtils.getString(itemList, 2);
					if (value != null) {
						properties.put(key, value);
					}
				} else {
					host.logDebug(TAG, "Unknown property key: " + key);
				}
			} else if (code.equals("PUAd")) {
				popupAd = itemList;
			} else {
				// Unknown codes are logged and skipped, so parsing continues.
				host.logDebug(TAG, "Unknown item cmd: " + code);
			}
		}
		return true;
	}
}
