/*
 * Points the app's server_url at a local StandInAnnounceServer and launches MainActivity. It then
 * checks how the menu's refreshAd fills the bottom container as announcement data arrives and as
 * clock time passes. The server is stopped in finally, so a failing assertion does not leave it
 * running.
 */
package net.dalrezo.android.appbase;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import announce.StandInAnnounceServer;
import app.arcade.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AdActivityBaseTest {
	@Test
	public void refreshAdFollowsAdmobEnableAndInterval() throws Exception {
		StandInAnnounceServer server = new StandInAnnounceServer(0);
		try {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("server_url", server.getUrl()).commit();
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			AdActivityBase menu = (AdActivityBase) activity.getCurrentController();
			// Before the announcement admobEnable is 0: the placeholder.
			View placeholder = menu.getBottomContainer().getChildAt(0);
			assertEquals(View.class, placeholder.getClass());

			// The announcement arrives on another thread, so this loop polls every 20 ms until the
			// manager's counter leaves 1, giving up after about ten seconds.
			for (int i = 0; i < 500 && activity.getAnnounceManager().getCounter() == 1; i++) {
				Thread.sleep(20);
			}
			// The stand-in sets admobEnable 1 and an interval of 60 s; the new counter adds the banner.
			menu.refreshAd();
			View ad = menu.getBottomContainer().getChildAt(0);
			assertEquals(com.google.ads.AdView.class, ad.getClass());
			assertEquals(1, menu.getSideContainer().getChildCount());

			// At 59 seconds refreshAd keeps the same banner; one more second reaches the 60 s
			// interval and the banner is replaced by a new view.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
			menu.refreshAd();
			assertSame(ad, menu.getBottomContainer().getChildAt(0));

			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			menu.refreshAd();
			assertNotSame(ad, menu.getBottomContainer().getChildAt(0));
		} finally {
			server.stop();
		}
	}
}
