package app.arcade;

import net.dalrezo.android.appbase.AppBase;
import net.dalrezo.android.appbase.PreferenceActivityBase;

/**
 * The settings screen.
 */
public class SettingsActivity extends PreferenceActivityBase
{
	@Override
	protected AppBase createAppBase()
	{
		return new ArcadeApp(this);
	}
}
