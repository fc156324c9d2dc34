/*
 * Binds the platform, then installs the title scene as the first item list shown.
 */
package app.arcade;

import net.dalrezo.android.appbase.AppBase;
import net.dalrezo.graphics.RenderContext;

/**
 * ゲームのメイン画面を設定するクラスです。
 */
public class MainScreen extends RenderContext
{
	public MainScreen(AppBase platform)
	{
		this.setPlatform(platform);
		this.setItemList(new TitleScene(this));
	}
}
