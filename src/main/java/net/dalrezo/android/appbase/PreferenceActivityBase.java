package net.dalrezo.android.appbase;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings activity: shows the preferences that AppBase.loadPrefs reads.
 */
public abstract class PreferenceActivityBase extends PreferenceActivity {
	public static final String TAG = PreferenceActivityBase.class.getSimpleName();

	private AppBase appBase;

	protected abstract AppBase createAppBase();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appBase = createAppBase();
		appBase.loadPrefs();
	}

	public AppBase getAppBase() {
		return appBase;
	}

	public AppBase getSettings() {
		return appBase;
	}
}
