package net.dalrezo.android.appbase.announce;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.dalrezo.android.appbase.AppBase;
import net.dalrezo.plist.PlistParser;

/**
 * Keeps the announce status and cache, starts the downloader when a refresh is due, and builds
 * the banners and the popup from the cached announce.plist.
 */
public class AnnounceManager {

	private static final List ADMOB_SETTINGS = Arrays.asList(
			"admobRefreshInterval", "admobEnable", "forceOldAdMob", "adKeywords");

	volatile boolean checking = false;
	AnnounceState status;
	/** Nonzero while an activity is resumed: the downloader then shows a new popup. */
	volatile int popupAdContext = 0;

	private final AppBase host;
	private final File cacheDir;
	private final Object stateLock = new Object();
	private final Object fileLock = new Object();
	private final HashMap bitmapCache = new HashMap();
	private boolean paused = true;
	// Starts at 1, so the first refreshAd builds the banners from the cache.
	private int counter = 1;
	private ViewGroup bannerContainer = null;

	public AnnounceManager(AppBase host) {
		this.host = host;
		cacheDir = new File(host.getContext().getCacheDir(), "announce");
		cacheDir.mkdirs();
		status = loadStatus();
	}

	/**
	 * True for the SetP keys that the ad banner code reads.
	 */
	public static boolean isAdmobSetting(String key) {
		return ADMOB_SETTINGS.contains(key);
	}

	public AppBase getAppContext() {
		return host;
	}

	Object getStateLock() {
		return stateLock;
	}

	Object getFileLock() {
		return fileLock;
	}

	File getCacheDir() {
		return cacheDir;
	}

	boolean isPaused() {
		synchronized (stateLock) {
			return paused;
		}
	}

	/**
	 * Starts a download when none is running and the status says a refresh is due.
	 */
	public void resume() {
		synchronized (stateLock) {
			paused = false;
		}
		popupAdContext = 1;
		if (!checking && AnnounceUtils.now() >= status.nextRefreshTime) {
			// Set here as well, so a second resume before the thread runs starts no other.
			checking = true;
			new AnnounceDownloader(this).start();
		}
	}

	/**
	 * A running download stops writing files and status once paused.
	 */
	public void pause() {
		popupAdContext = 0;
		synchronized (stateLock) {
			paused = true;
		}
	}

	private AnnounceState loadStatus() {
		File file = new File(cacheDir, "status.dat");
		if (file.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				try {
					return (AnnounceState) in.readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new AnnounceState();
	}

	/**
	 * Writes the status to status.dat. Callers hold the state lock.
	 */
	void saveStatus() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			synchronized (this) {
				out.writeObject(status);
			}
			out.close();
			AnnounceUtils.writeFile(new File(cacheDir, "status.dat"), bytes.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized int getCounter() {
		return counter;
	}

	/**
	 * Called when a new announce.plist is saved; banners closed before show again.
	 */
	synchronized void incrementCounter() {
		counter++;
		status.statusCode = 0;
	}

	/**
	 * A SetP value, or def when it is missing.
	 */
	public synchronized String getString(String key, String def) {
		Object value = status.properties == null ? null : status.properties.get(key);
		return value instanceof String ? (String) value : def;
	}

	/**
	 * A SetP value as a number, or def when it is missing or not a number.
	 */
	public int getInt(String key, int def) {
		String value = getString(key, null);
		try {
			return value == null ? def : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Adds one AMBannerView for each UB/UI item of the cached announce.plist whose image is cached.
	 * Nothing is added while the banners are closed.
	 */
	public void attachBanner(AppBase settings, ViewGroup container) {
		bannerContainer = container;
		if (status.statusCode != 0) {
			return;
		}
		AnnounceData data = new AnnounceData(settings);
		synchronized (fileLock) {
			File file = new File(cacheDir, "announce.plist");
			try {
				if (!file.exists()) {
					return;
				}
				byte[] bytes = AnnounceUtils.readAllBytes(new FileInputStream(file));
				if (!data.parse((List) new PlistParser(new ByteArrayInputStream(bytes)).parse())) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		LinearLayout layout = new LinearLayout(settings.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		for (Object item : data.bannerItems) {
			List entry = (List) data.fileEntries.get(AnnounceUtils.getString((List) item, 1));
			Bitmap bitmap = entry == null ? null : getBitmap(new AnnounceFile(entry).fileName);
			if (bitmap == null) {
				continue;
			}
			AMBannerView banner = new AMBannerView(this, (List) item, bitmap);
			// HVSi gives the banner size in dp. Without it the image keeps its own size.
			if (data.bannerWidth > 0 && data.bannerHeight > 0) {
				layout.addView(banner, settings.dpToPx(data.bannerWidth), settings.dpToPx(data.bannerHeight));
			} else {
				layout.addView(banner);
			}
		}
		container.addView(layout);
	}

	/**
	 * The decoded image of a cached file, or null when it is missing or unreadable.
	 */
	private Bitmap getBitmap(String fileName) {
		synchronized (bitmapCache) {
			Bitmap bitmap = (Bitmap) bitmapCache.get(fileName);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeFile(new File(cacheDir, fileName).getPath());
				if (bitmap != null) {
					bitmapCache.put(fileName, bitmap);
				}
			}
			return bitmap;
		}
	}

	void clearBitmapCache() {
		synchronized (bitmapCache) {
			bitmapCache.clear();
		}
	}

	/**
	 * Shows the PUAd item ("PUAd", title, message, url) as a dialog whose OK opens the url.
	 */
	void showPopupAd() {
		List item;
		synchronized (this) {
			item = status.popupAd;
		}
		if (item == null || isPaused()) {
			return;
		}
		Context context = host.getContext();
		new AlertDialog.Builder(context)
				.setTitle(AnnounceUtils.getString(item, 1))
				.setMessage(AnnounceUtils.getString(item, 2))
				.setPositiveButton(android.R.string.ok, new DialogClickListener(this, AnnounceUtils.getString(item, 3)))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * Removes the banners and keeps them closed until the next announce.plist; code is kept as the
	 * status code (3: closed by the user).
	 */
	public void close(int code) {
		if (bannerContainer != null) {
			bannerContainer.removeAllViews();
		}
		synchronized (stateLock) {
			synchronized (this) {
				status.statusCode = code;
			}
			saveStatus();
		}
	}
}
