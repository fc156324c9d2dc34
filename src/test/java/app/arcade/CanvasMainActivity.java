package app.arcade;

import net.dalrezo.android.appbase.AppBase;
import net.dalrezo.android.appbase.announce.AdUnit;

/**
 * MainActivity preferring the Canvas, since EGL is missing under Robolectric, and with an ad unit,
 * so that admobEnable loads a banner.
 */
public class CanvasMainActivity extends MainActivity
{
	@Override
	protected AppBase createAppConfig()
	{
		return new ArcadeApp(this)
		{
			@Override public int getDrawMode() { return 0; }
			@Override public AdUnit getAnnounceClient() { return new AdUnit("pub", "kw"); }
		};
	}
}
