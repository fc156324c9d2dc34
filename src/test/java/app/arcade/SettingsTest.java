/*
 * Uses SettingsActivity as a player would. Rows are found by preference key in its ListView and
 * clicked, dialog buttons are pressed and the main looper drained so their handlers run. Effects
 * are read back from the shared preferences, from the intents the activity starts and from its
 * AppBase. Before each test the keys that mark migration as done are committed. Score records are
 * written through LevelScoreStore before the submit row is clicked, and calibration runs with no
 * sensor present.
 */
package app.arcade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;

import net.dalrezo.android.appbase.AccelerometerCalibrator;
import net.dalrezo.android.appbase.LevelRecord;
import net.dalrezo.android.appbase.LevelScoreStore;
import net.dalrezo.android.appbase.PreferenceActivityBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen, opened and used as a player would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	SharedPreferences prefs;

	@Before
	public void migrated() {
		// As in StartTest: settings already migrated, so that the defaults keep what a test stores.
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("app_base_version", "10").putString("loaded_prefer_draw_api", "1")
				.putString("os_version", "" + Build.VERSION.SDK_INT).putString("timer_api", "0").commit();
	}

	/** Presses a button of the latest dialog; its handler runs on the main looper. */
	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs the handler posted by the click; without it, the assertions would still see
		// the state from before the handler.
		shadowOf(Looper.getMainLooper()).idle();
	}

	ActivityController<SettingsActivity> settings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup();
	}

	/** Clicks the settings row with the given key, as a tap on the list does. */
	static void click(SettingsActivity a, String key) {
		// Each row whose key matches is clicked with its own position as both position and id, as
		// a tap delivers; a key with no row clicks nothing.
		ListView list = a.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
				list.performItemClick(null, i, i);
	}

	@Test
	public void menuKeyOpensSettingsAndDoneReloadsTheGame() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The menu key starts SettingsActivity, and its Done result is handed back to main with
		// receiveResult, after which main finishes and starts itself again.
		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());

		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
		s.findViewById(R.id.done).performClick();
		assertTrue(s.isFinishing());
		shadowOf(main).receiveResult(open, shadowOf(s).getResultCode(), null);
		assertTrue(main.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changedPreferenceIsLoaded() {
		SettingsActivity s = settings().get();
		// Music starts enabled; clicking its row changes the stored value, and AppBase reports the
		// change once loadPrefs has run.
		assertTrue(s.getAppBase().isMusicEnabled());
		click(s, "music_enable");
		s.getAppBase().loadPrefs();
		assertFalse(s.getAppBase().isMusicEnabled());
	}

	@Test
	public void restartKeepsTheSettings() {
		// The restart confirmation must keep the stored preferences: music_enable stays false
		// while the activity finishes and starts itself anew.
		prefs.edit().putBoolean("music_enable", false).commit();
		SettingsActivity s = settings().get();
		click(s, "restart");
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(prefs.getBoolean("music_enable", true));
		assertTrue(s.isFinishing());
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void submitPostsThePickedRecord() {
		// current_level_id 1 selects which level's records the submit dialog lists, and the
		// records are saved to that level's file before the row is clicked.
		prefs.edit().putString("current_level_id", "1").commit();
		SettingsActivity s = settings().get();
		LevelScoreStore store = new LevelScoreStore(s.getAppBase(), 1);
		store.addScore(new LevelRecord(store, 10, 1000000L));
		store.addScore(new LevelRecord(store, 20, 2000000L));
		store.save();

		click(s, "submit_score");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // the older record, listed second
		press(AlertDialog.BUTTON_POSITIVE);
		Intent sent = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		String url = sent.getDataString();
		// The record stored with time 1000000 is sent as dt=1000, with its score as sc and the
		// level id as lid.
		assertTrue(url, url.contains("cmd/postSc?") && url.contains("&lid=1&") && url.contains("&dt=1000&")
				&& url.contains("&sc=10&") && url.contains("&ha="));
	}

	@Test
	public void calibrateStoresTheNeutralValue() throws Exception {
		// A neutral of 0.5 is stored first, so the assertion sees it overwritten rather than left
		// at a default.
		prefs.edit().putString("accelerometer_neutral_x_L", "0.5").commit();
		ActivityController<SettingsActivity> c = settings();
		SettingsActivity s = c.get();
		click(s, "calibrate");
		press(AlertDialog.BUTTON_POSITIVE);
		// No sensor here: the measured value, and so the new neutral, is 0.
		assertEquals("0.0", prefs.getString("accelerometer_neutral_x_L", null));
		assertEquals(0f, s.getAppBase().getAccelerometerNeutral(), 0f);

		// Pausing the activity leaves the calibrator's filter null.
		c.pause();
		Object calibrator = StartTest.field(s, PreferenceActivityBase.class, "calibrator");
		assertNull(StartTest.field(calibrator, AccelerometerCalibrator.class, "filter"));
	}
}
