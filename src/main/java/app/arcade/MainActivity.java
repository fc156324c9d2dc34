/*
 * Supplies the factories MainActivityBase.onCreate calls in order: the ArcadeApp settings, then
 * the GameController, then the MenuController, which is shown first with that game as its host.
 */
package app.arcade;

import net.dalrezo.android.appbase.AdActivityBase;
import net.dalrezo.android.appbase.AppBase;
import net.dalrezo.android.appbase.GameViewController;
import net.dalrezo.android.appbase.MainActivityBase;

/**
 * The launcher activity.
 */
public class MainActivity extends MainActivityBase
{
	@Override
	protected AppBase createAppConfig()
	{
		return new ArcadeApp(this);
	}

	@Override
	protected AdActivityBase createMenu()
	{
		return new MenuController();
	}

	@Override
	protected GameViewController createGame()
	{
		return new GameController();
	}
}
