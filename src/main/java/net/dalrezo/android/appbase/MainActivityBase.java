package net.dalrezo.android.appbase;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.dalrezo.android.appbase.announce.AnnounceManager;

/**
 * The main activity: loads the settings, holds the menu and the game controllers in one
 * container, and switches between them.
 */
public abstract class MainActivityBase extends ViewControllerActivity {
	private AppBase appConfig;
	private FrameLayout containerView;
	private AnnounceManager announceManager;
	private AdActivityBase menu;
	private GameViewController game;

	protected abstract AppBase createAppConfig();

	protected abstract AdActivityBase createMenu();

	protected abstract GameViewController createGame();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appConfig = createAppConfig();
		appConfig.loadPrefs();
		appConfig.applyOrientation(this);
		containerView = new FrameLayout(this);
		setContentView(containerView);
		announceManager = new AnnounceManager(appConfig);
		game = createGame();
		game.attach(this);
		appConfig.getRenderer().setView(game);
		menu = createMenu();
		menu.attach(this);
		setHost(game);
	}

	public AppBase getAppConfig() {
		return appConfig;
	}

	public ViewGroup getContainerView() {
		return containerView;
	}

	public AnnounceManager getAnnounceManager() {
		return announceManager;
	}

	/**
	 * Brings the menu back with the given game as the one it starts.
	 */
	public void setHost(GameViewController host) {
		menu.setHost(host);
		setCurrentController(menu);
	}

	/**
	 * Restarts this activity, so that changed settings are read anew.
	 */
	public void reload() {
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		announceManager.resume();
	}

	@Override
	protected void onPause() {
		announceManager.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		menu.destroy();
		game.destroy();
		super.onDestroy();
	}
}
