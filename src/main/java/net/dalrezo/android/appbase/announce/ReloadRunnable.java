/*
 * Posted by the downloader to the UI thread; it shows the owner's popup ad.
 */
package net.dalrezo.android.appbase.announce;

class ReloadRunnable implements Runnable {
	final AnnounceDownloader downloader;

	ReloadRunnable(AnnounceDownloader downloader) {
		this.downloader = downloader;
	}

	public void run() {
		downloader.owner.showPopupAd();
	}
}
