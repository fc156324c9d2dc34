/*
 * Runs the whole download path under Robolectric against a local StandInAnnounceServer. Before
 * each test, the server's URL is written to the default shared preferences as server_url.
 * Launching MainActivity starts the check. The tests then inspect the manager's cache directory,
 * its saved status, the banner and the popup. launch() polls the manager's checking flag because
 * the download finishes off the test thread.
 */
package net.dalrezo.android.appbase.announce;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import announce.StandInAnnounceServer;
import app.arcade.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AnnounceDownloaderTest {
	private StandInAnnounceServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and getUrl() reports the port it chose.
		server = new StandInAnnounceServer(0);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("server_url", server.getUrl()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Launches the activity, whose resume starts the download, and waits for its end. */
	private MainActivity launch() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AnnounceManager manager = activity.getAnnounceManager();
		// Waits at most 500 × 20 ms = 10 s. The assert below fails if the check is still running
		// after that.
		for (int i = 0; i < 500 && manager.checking; i++) {
			Thread.sleep(20);
		}
		assertFalse(manager.checking);
		return activity;
	}

	@Test
	public void downloadCachesFilesAndSavesStatus() throws Exception {
		MainActivity activity = launch();
		AnnounceManager manager = activity.getAnnounceManager();
		File dir = manager.getCacheDir();
		assertTrue(new File(dir, "announce.plist").exists());
		assertEquals(2, manager.getCounter());
		assertEquals(1, manager.getInt("admobEnable", 0));

		// A new manager reads the saved status: no refresh due, so no download starts.
		AnnounceManager reloaded = new AnnounceManager(activity.getAppConfig());
		assertEquals(1, reloaded.getInt("admobEnable", 0));
		// The served HCIt item gives a 3600 s cache duration, so the next refresh lies well past
		// now + 3000.
		assertTrue(reloaded.status.nextRefreshTime > AnnounceUtils.now() + 3000);
		reloaded.resume();
		assertFalse(reloaded.checking);

		// The banner comes from the cached file; a click opens its url, close removes it.
		FrameLayout container = new FrameLayout(activity);
		manager.attachBanner(activity.getAppConfig(), container);
		// The container holds a LinearLayout whose first child is the banner. The banner's child 0
		// is clicked to open the url, and child 1 is clicked to close it.
		AMBannerView banner = (AMBannerView) ((LinearLayout) container.getChildAt(0)).getChildAt(0);
		banner.getChildAt(0).performClick();
		assertEquals(server.getUrl(), shadowOf(activity).getNextStartedActivity().getDataString());
		banner.getChildAt(1).performClick();
		assertEquals(0, container.getChildCount());
		// The closed state is expected to persist: a fresh manager reads status code 3 from the
		// saved status.
		assertEquals(3, new AnnounceManager(activity.getAppConfig()).status.statusCode);

		// The popup shows on the UI thread; OK opens its url.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(server.getUrl(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void checksumMismatchLeavesPlistUnwritten() throws Exception {
		// These bytes no longer match the CRC32 that the announcement lists, which the server
		// computed from the image it made at start.
		server.banner = new byte[] { 1, 2, 3 };
		AnnounceManager manager = launch().getAnnounceManager();
		assertFalse(new File(manager.getCacheDir(), "announce.plist").exists());
		assertEquals(1, manager.getCounter());
		// The refresh delay (600 s), not the cache duration, was saved.
		assertTrue(manager.status.nextRefreshTime < AnnounceUtils.now() + 601);
	}
}
