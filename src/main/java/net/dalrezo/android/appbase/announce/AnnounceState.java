/*
 * Serializable announce status: times in seconds from AnnounceUtils.now, the allowed settings and
 * the popup entry.
 */
package net.dalrezo.android.appbase.announce;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class AnnounceState implements Serializable {
	public double lastFetchTime = 0;
	public double nextRefreshTime = 0;
	public HashMap properties = null;
	public List popupAd = null;
	public int statusCode = 0;
}
