package app.arcade;

import net.dalrezo.graphics.RenderContext;

/**
 * ゲームのメイン画面を設定するクラスです。
 */
public class MainScreen extends RenderContext
{
}
