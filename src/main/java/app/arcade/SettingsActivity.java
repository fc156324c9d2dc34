package app.arcade;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import net.dalrezo.android.appbase.AppBase;
import net.dalrezo.android.appbase.AppUtils;
import net.dalrezo.android.appbase.PreferenceActivityBase;

/**
 * The settings screen: the preferences, three entries that open dialogs, and Done, which ends
 * with result 1 so that the main activity reloads.
 */
public class SettingsActivity extends PreferenceActivityBase
{
	@Override
	protected AppBase createAppBase()
	{
		return new ArcadeApp(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Fills the level store, which the submit dialog reads through getLevel.
		this.getAppBase().getRenderer().getItemList().rebuild();
		this.addPreferencesFromResource(R.xml.preferences);
		this.setContentView(R.layout.settings);
		AppUtils.bindClickListener(this, R.id.done, 1);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference)
	{
		String key = preference.getKey();
		if ("restart".equals(key))
		{
			this.showRestartDialog(R.string.restart_message);
		}
		else if ("submit_score".equals(key))
		{
			this.showSubmitDialog(R.string.submit_score, R.string.submit);
		}
		else if ("calibrate".equals(key))
		{
			this.showCalibrationDialog();
		}
		else
		{
			return super.onPreferenceTreeClick(screen, preference);
		}
		return true;
	}
}
