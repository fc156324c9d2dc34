package net.dalrezo.android.appbase;

import android.view.animation.Animation;

///
/// アニメーションが終了した時に後処理を行うリスナークラスです。
///
class ViewAnimationListener implements Animation.AnimationListener {
	final ViewControllerActivity activity;

	///
	/// 以前のビュー情報
	///
	private final ViewController controller;

	///
	/// アクティビティを設定してインスタンスを生成します。
	///
	/// @param activity 所属アクティビティ
	/// @param controller 以前のコントローラ
	///
	ViewAnimationListener(ViewControllerActivity activity, ViewController controller) {
		this.activity = activity;
		this.controller = controller;
	}

	///
	/// アニメーションが開始されたとき
	///
	/// @param animation アニメーション
	///
	@Override
	public void onAnimationStart(Animation animation) {
		// not use
	}

	///
	/// アニメーションが繰り返されたとき
	///
	/// @param animation アニメーション
	///
	@Override
	public void onAnimationRepeat(Animation animation) {
		// not use
	}

	///
	/// アニメーションが終了したとき
	///
	/// @param animation アニメーション
	///
	@Override
	public void onAnimationEnd(Animation animation) {
		// The old controller is hidden unless it became current again during the animation.
		if(controller != null
		&& controller != activity.currentController) {
			controller.hide();
		}

		if(activity.currentController != null
		&& activity.resumed) {
			// Resumed only when the activity is resumed. resume does nothing for a controller that
			// is already active.
			activity.currentController.resume();
		}
	}

}
