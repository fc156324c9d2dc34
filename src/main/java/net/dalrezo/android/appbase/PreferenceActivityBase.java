package net.dalrezo.android.appbase;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The settings activity: shows the preferences that AppBase.loadPrefs reads, and the dialogs that
 * restart with the settings saved, submit a score and calibrate the accelerometer.
 */
public abstract class PreferenceActivityBase extends PreferenceActivity {
	public static final String TAG = PreferenceActivityBase.class.getSimpleName();

	private AppBase appBase;
	private AccelerometerCalibrator calibrator;

	protected abstract AppBase createAppBase();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appBase = createAppBase();
		appBase.loadPrefs();
	}

	@Override
	protected void onPause() {
		// The calibrator samples until stopped; showCalibrationDialog starts it again.
		if (calibrator != null) calibrator.stop();
		super.onPause();
	}

	public AppBase getAppBase() {
		return appBase;
	}

	public AppBase getSettings() {
		return appBase;
	}

	/**
	 * Asks before saving the settings and restarting this activity.
	 */
	protected void showRestartDialog(int messageId) {
		new AlertDialog.Builder(this)
			.setMessage(messageId)
			.setPositiveButton(android.R.string.ok, new RestartClickListener(this))
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	/**
	 * Lists the recent scores of the current level, newest first; the checked one is submitted.
	 * Without a record, or without a current level, there is nothing to submit.
	 */
	protected void showSubmitDialog(int titleId, int submitId) {
		Level level = appBase.getLevel();
		LevelScoreStore scores = new LevelScoreStore(appBase, appBase.getCurrentLevelId());
		scores.load();
		ArrayList records = scores.getRecentScores();
		String[] labels = new String[records.size()];
		for (int i = 0; i < labels.length; i++) {
			LevelRecord record = (LevelRecord) records.get(i);
			labels[i] = record.getScore() + "  "
				+ DateFormat.getDateTimeInstance().format(new Date(record.timestamp));
		}
		int[] selection = { 0 };
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle(titleId)
			.setSingleChoiceItems(labels, 0, new SelectionClickListener(this, selection))
			.setNegativeButton(android.R.string.cancel, null);
		if (level != null && labels.length > 0) {
			builder.setPositiveButton(submitId, new SubmitClickListener(this, selection, records, level));
		}
		builder.show();
	}

	protected void showCalibrationDialog() {
		if (calibrator == null) calibrator = new AccelerometerCalibrator(appBase);
		calibrator.showCalibrationDialog();
	}
}
