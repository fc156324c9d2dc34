/*
 * Background thread that downloads the announce plist, parses it and fetches each listed file not
 * already cached, checking its CRC32. It then saves the plist, bumps the manager's counter and
 * deletes cache files the plist no longer lists. It shares owner.status with other threads:
 * properties and popup are swapped under the owner's monitor, while file writes happen under the
 * state lock after a pause check, and cache cleanup runs under the file lock. The checking flag is
 * true for the whole run.
 */
package net.dalrezo.android.appbase.announce;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.dalrezo.plist.PlistParser;
import net.dalrezo.android.appbase.AppBase;
import net.dalrezo.android.appbase.AppUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class AnnounceDownloader extends Thread {

	public static final String TAG = AnnounceDownloader.class.getSimpleName();

	final AnnounceManager owner;

	AnnounceDownloader(AnnounceManager owner) {
		this.owner = owner;
	}

	public void run() {
		// Cleared in finally, so it drops back to false even after an exception.
		owner.checking = true;
		owner.getAppContext().logDebug(TAG, "AM:start");

		try {
			fetchAnnounce();

			// Also runs after an early return from fetchAnnounce, saving whichever nextRefreshTime
			// was last set.
			saveStatusUnlessPaused();

			owner.clearBitmapCache();
		} catch (Throwable ex) {
			ex.printStackTrace();
		} finally {
			owner.getAppContext().logDebug(TAG, "AM:end");

			owner.checking = false;
		}
	}

	/**
	 * Checking and saving under one lock keeps a pause from landing between the check and the
	 * save.
	 */
	private void saveStatusUnlessPaused() {
		synchronized (owner.getStateLock()) {
			if (!owner.isPaused()) {
				owner.saveStatus();
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and links, so an entry path like "../x" is rejected. The
	 * separator suffix keeps a sibling named "cache2" from passing as inside "cache", and the
	 * directory itself never passes.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(dirPath + File.separator);
	}

	/**
	 * Returns the body only for status 200 and only when its byte count matches Content-Length, or
	 * when no length is given (-1); otherwise it returns null. An IOException aborts the request
	 * and also gives null. responseHolder, if given, receives the response on success.
	 */
	static byte[] downloadBytes(HttpClient httpClient, URI uri, HttpResponse[] responseHolder) {
		byte[] bytes = null;
		HttpGet request = new HttpGet(uri);
		HttpResponse response;
		try {
			response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				byte[] tmp = AnnounceUtils.readAllBytes(entity.getContent());
				long contentLength = entity.getContentLength();
				if (contentLength < 0 || tmp.length == contentLength) {

					bytes = tmp;

					if (responseHolder != null && responseHolder.length >= 1) {
						responseHolder[0] = response;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			request.abort();
		}

		return bytes;
	}

	private void fetchAnnounce() throws Exception {
		BasicHttpParams httpParameters = new BasicHttpParams();
		// 30s connect and read timeouts.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		AppBase settings = owner.getAppContext();
		String baseurl = settings.buildAnnounceUrl();
		URI plistURL = new URI(baseurl);
		settings.logDebug(TAG, "plistURL:" + plistURL);

		// Saved before downloading, so any failure below leaves the next attempt one minute away.
		owner.status.nextRefreshTime = AnnounceUtils.now() + 60;     // リトライ間隔1分
		saveStatusUnlessPaused();
		byte[] plistBytes = downloadBytes(httpClient, plistURL, null);
	
		if (plistBytes == null) {
			settings.logDebug(TAG, "AM:plist download err");
			return;
		}

		List plistArray = (List) new PlistParser(new ByteArrayInputStream(plistBytes)).parse();

		AnnounceData annData = new AnnounceData(settings);
		if (!annData.parse(plistArray)) {
			settings.logDebug(TAG, "AM:announce parse failure");
			return;
		}

		// 次回更新予定時刻を一旦進めておく
		owner.status.nextRefreshTime = AnnounceUtils.now() + annData.refreshDelay;

		synchronized (owner) {
			// Both are replaced together under the owner's monitor, so readers synchronized on the
			// owner see a matching pair.
			owner.status.properties = annData.properties;
			owner.status.popupAd = annData.popupAd;
		}

		File cacheDir = owner.getCacheDir();
		HashSet registeredEntries = new HashSet();

		// Relative file paths resolve against the base URL, which itself resolves against the
		// plist URL.
		URI baseUri = plistURL.resolve(new URI(annData.baseUrl));

		// 足りないやつを補う。
		{
			Iterator iterator = annData.fileEntries.values().iterator();
			while (iterator.hasNext()) {
				// Checked per entry, so a pause stops downloading between files.
				if (owner.isPaused()) {
					return;
				}
				AnnounceFile entry = new AnnounceFile((List) iterator.next());
				File targetFile = new File(cacheDir, entry.fileName);
				if (!isInsideDir(cacheDir, targetFile)) {
					settings.logDebug(TAG, "AM:invalid file path " + entry.path);
					continue;
				}
				// Registered before the existence check, so files already cached survive the
				// cleanup below.
				registeredEntries.add(entry.fileName);
				if (!targetFile.exists()) {
					URI url = baseUri.resolve(entry.path);
					byte[] data = downloadBytes(httpClient, url, null);
					if (data == null) {
						settings.logDebug(TAG, "AM:can't download:" + url);
						// One failed download or checksum mismatch ends the update without saving
						// the plist; files already saved stay, and the next try follows
						// refreshDelay.
						return;
					}

					long crc = AppUtils.crc32(data);
					if (crc != entry.checksum) {
						settings.logDebug(TAG, "AM:checksum mismatch " + entry.path + " " + crc);
						return;
					}

					synchronized (owner.getStateLock()) {
						// chksum合格
						if (owner.isPaused()) {
							return;
						}
						// A file that can't be saved aborts the update, as a failed download does.
						if (!AnnounceUtils.writeFile(targetFile, data)) {
							return;
						}
						settings.logDebug(TAG, "AM:save to " + targetFile);
					}
				} else {
					settings.logDebug(TAG, "AM:cache hit:" + targetFile);
				}
			}
		}
		
		synchronized (owner.getFileLock()) {
			// The plist is saved only after every listed file is in the cache.
			File announceFile = new File(cacheDir, "announce.plist");
			registeredEntries.add("announce.plist");
			synchronized (owner.getStateLock()) {
				if (owner.isPaused()) {
					return;
				}
				if (!AnnounceUtils.writeFile(announceFile, plistBytes)) {
					return;
				}
				owner.status.nextRefreshTime = AnnounceUtils.now() + annData.cacheDuration;          // cachingの分
				settings.logDebug(TAG, "AM:save announce");
			}
			// refreshAd compares this counter, so shown screens rebuild their side banner.
			owner.incrementCounter();

			// Kept out of the deletion below.
			registeredEntries.add("status.dat");

			// 登録されていないキャッシュファイルを削除
			for (File file : cacheDir.listFiles()) {
				String name = file.getName();
				// Dot-named files and directories are never deleted; an unlisted name, such as a
				// leftover ".tmp" file, is.
				if (!name.startsWith(".") && !registeredEntries.contains(name) && file.isFile()) {
					settings.logDebug(TAG, "AM:delete " + file);
					file.delete();
				}
			}
		}

		// The popup is posted to the UI thread only when popupAdContext is non-zero, a popup was
		// parsed and the app context is an Activity.
		if (owner.popupAdContext != 0 && owner.status.popupAd != null) {
			Context context = owner.getAppContext().getContext();
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new ReloadRunnable(this));
			}
		}
	}

}
