/*
 * Dialog button handler that saves preferences and restarts the owning preference activity by
 * finishing it and starting it again with its own intent.
 */
package net.dalrezo.android.appbase;

import android.content.DialogInterface;
import android.content.Intent;

///
/// 設定を保存してアクティビティを再起動するリスナーです。
///
class RestartClickListener implements DialogInterface.OnClickListener {
	final PreferenceActivityBase activity;

	///
	/// インスタンスを初期化します。
	///
	/// @param activity 所属アクティビティ
	///
	RestartClickListener(PreferenceActivityBase activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.getSettings().savePrefs();
		Intent intent = activity.getIntent();
		activity.finish();
		activity.startActivity(intent);
	}
}
