/*
 * Tests the preference rules that ArcadeApp.loadPrefs applies to the application's default
 * SharedPreferences, with no activity involved. One test covers migration stepped by stored
 * version, another covers filling of defaults, and a third covers SingleChoiceDialog's report of a
 * pick. Each test commits only the keys it needs before building the app.
 */
package app.arcade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import net.dalrezo.android.appbase.SingleChoiceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules beneath the settings: migration, defaults, and the single-choice dialog. */
@RunWith(RobolectricTestRunner.class)
public class PrefsRulesTest {
	final Context context = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Test
	public void migrationResetsOnlyTheStepsAfterTheStoredVersion() {
		// Version 3 is past the zoom reset (below 3) but before the timer reset (below 6).
		prefs.edit().putString("app_base_version", "3").putString("screen_zoom_type", "0")
				.putString("timer_api", "0").commit();
		// After loadPrefs the zoom type stays 0 while timer_api is reset to 1, and the stored
		// version becomes 10, so these steps do not run again.
		ArcadeApp app = new ArcadeApp(context);
		app.loadPrefs();
		assertEquals(0, app.getScreenZoomType());
		assertEquals("1", prefs.getString("timer_api", null));
		assertEquals("10", prefs.getString("app_base_version", null));
	}

	@Test
	public void defaultsFillOnlyKeysWithoutAValueOfTheirType() {
		// Version 10, a stored draw API and the current OS version skip migration, leaving only
		// the defaults to act.
		prefs.edit().putString("app_base_version", "10").putString("loaded_prefer_draw_api", "1")
				.putString("os_version", "" + Build.VERSION.SDK_INT).putBoolean("music_enable", false).putString("sound_effect_enable", "false").commit();
		ArcadeApp app = new ArcadeApp(context);
		app.loadPrefs();
		assertFalse(app.isMusicEnabled());
		// sound_effect_enable was stored as a string, not a boolean, so the default replaces it
		// with true; music_enable keeps its stored false.
		assertTrue(prefs.getBoolean("sound_effect_enable", false));
		assertEquals("1", prefs.getString("screen_zoom_type", null));
	}

	@Test
	public void singleChoiceDialogReportsThePickAndCloses() {
		// A one-slot array lets the anonymous subclass record the chosen index.
		final int[] picked = { -1 };
		new SingleChoiceDialog() {
			protected void onItemSelected(int which) { picked[0] = which; }
			protected String getItemLabel(int i) { return "item " + i; }
			protected int getItemCount() { return 3; }
		}.show(Robolectric.buildActivity(Activity.class).setup().get(), "title", 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clicking item 2 alone delivers onItemSelected(2) and dismisses the dialog, with no
		// button press needed.
		shadowOf(dialog).clickOnItem(2);
		assertEquals(2, picked[0]);
		assertFalse(dialog.isShowing());
	}
}
