package net.dalrezo.android.appbase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

///
/// Activity の動作を独自クラスに移譲するベースクラスです。
///
public class ViewController {
	///
	/// ログタグ
	///
	public static final String TAG = ViewController.class.getSimpleName();

	///
	/// 本クラスから制御するアクティビティ
	///
	private MainActivityBase activity;

	///
	/// 表示制御対象のView
	///
	private View view = null;

	///
	/// 現在のView表示状態
	///
	private boolean visible = false;

	///
	/// 現在のアクティビティの実行状態
	///
	private boolean active = false;

	///
	/// このコントローラが制御するアクティビティを取得します。
	///
	/// @return 制御するアクティビティ
	///
	public MainActivityBase getActivity() {
		return activity;
	}

	///
	/// ViewControllerのインスタンスをActivityにアタッチします。
	///
	/// @param activity 制御するアクティビティ
	///
	public void attach(MainActivityBase activity) {
		this.activity = activity;
		// Attaching always calls onCreate with a null state.
		onCreate(null);
	}

	///
	/// 設定情報を取得します。
	///
	/// @return 設定情報
	///
	public final AppBase getSettings() {
		// Works only after attach, because activity is null until then.
		return activity.getAppConfig();
	}

	///
	/// コントローラ所属アクティビティの Activity インスタンスを返します。
	///
	/// @return アクティビティインスタンス
	///
	public Activity getHostActivity() {
		return activity;
	}

	///
	/// Context インスタンスを取得します。
	///
	/// @return コンテキストインスタンス
	///
	public Context getContext() {
		return activity;
	}

	///
	/// ViewController 自身が制御する Viewを設定します。
	///
	/// @param viewId ViewのリソースID
	///
	public void setViewLayout(int viewId) {
		setView(LayoutInflater.from(getContext()).inflate(viewId, null));
	}

	///
	/// ViewController 自身が制御する Viewを設定します。
	///
	/// @param view Viewインスタンス
	///
	public void setView(View view) {
		// The previous view is removed from the container before the new one is added, and null
		// only removes. The new view then takes on the current visibility.
		ViewGroup host = getActivity().getContainerView();

		if(this.view != null) {
			host.removeView(this.view);
		}

		this.view = view;
		if(this.view != null) {
			host.addView(this.view);
		}

		updateVisibility();
	}

	///
	/// ViewControllerから制御しているViewを取得します。
	///
	/// @return ViewControllerから制御しているView
	///
	public View getView() {
		return view;
	}

	///
	/// コントローラ所属のViewから、指定IDを持つViewを取得します。
	///
	/// @param id Viewのリソース指定ID
	///
	/// @return Viewが見つかった場合にViewを返します。
	/// Viewが見つからなかった時は null を、所属するViewが 存在しない場合でも
	/// null を返します。
	///
	public View findView(int id) {
		// Returns null when there is no view or no match.
		return (view != null) ? view.findViewById(id) : null;
	}


	///
	/// アクティビティ生成時に呼び出されるイベントです。
	///
	/// @param savedInstanceState アクティビティ初期化時の保存状態
	///
	protected void onCreate(Bundle savedInstanceState) {
	}

	///
	/// ViewControllerの状態に応じてView表示状態を変更します。
	///
	public void updateVisibility() {
		if(view == null) {
			return; // nothing to do
		}

		if(visible) {
			// A visible view is also raised above its siblings.
			view.setVisibility(View.VISIBLE);

			ViewParent parent = view.getParent();
			if(parent != null) {
				parent.bringChildToFront(view);
			}
		}
		else {
			// Uses GONE rather than INVISIBLE, so a hidden view takes no layout space.
			view.setVisibility(View.GONE);
		}
	}

	///
	/// 表示状態に移行します。
	///
	public final void show() {
		// Repeated calls do nothing. onShow runs before visibility is applied, so a view set there
		// is shown at once.
		if(visible == false) {
			visible = true;
			onShow();
			updateVisibility();
		}
	}

	///
	/// 表示状態に移行した時に実行されるイベントです。
	///
	protected void onShow() {
	}

	///
	/// アクティビティ再開時に呼び出されるイベントです。
	///
	public final void resume() {
		// onResume runs only on the change from inactive; pause mirrors this.
		if(active == false) {
			active = true;
			onResume();
		}
	}

	///
	/// アクティビティ再開時に呼び出されるイベントです。
	///
	protected void onResume() {
	}

	///
	/// アクティビティ休止時に呼び出されるイベントです。
	///
	public final void pause() {
		if(active == true) {
			active = false;
			onPause();
		}
	}

	///
	/// アクティビティ休止時に呼び出されるイベントです。
	///
	protected void onPause() {
	}

	///
	/// 非表示状態に移行します。
	///
	public final void hide() {
		if(visible) {
			visible = false;
			onHide();
			updateVisibility();
		}
	}

	///
	/// 非表示状態に移行した時に実行されるイベントです。
	///
	protected void onHide() {
	}


	///
	/// ViewControllerを廃棄する処理を実行します。
	///
	public final void destroy() {
		// Not guarded, so each call runs onDestroy again.
		onDestroy();
	}

	///
	/// ViewControllerの破棄時に呼び出されるイベントです。
	///
	protected void onDestroy() {
	}

	///
	/// アクティビティの構成が変化した時に呼び出されるイベントです。
	///
	/// @param newConfig 新しい構成情報
	///
	public void onConfigurationChanged(Configuration newConfig) {
	}

	///
	/// デバイスキーのキープレス解除に反応するイベントです。
	///
	/// @param keyCode デバイスキーコード
	/// @param event キー入力を含むイベント発行情報
	///
	/// @return 本メソッドで処理した場合は true
	///
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	///
	/// デバイスキーの押下に反応するイベントです。
	///
	/// @param keyCode デバイスキーコード
	/// @param event キー入力を含むイベント発行情報
	///
	/// @return 本メソッドで処理した場合は true
	///
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	///
	/// デバイスがTouchパネルを備える場合の touched イベント処理を行います。
	///
	/// @param event タッチイベントパラメータ
	///
	/// @return タッチイベント処理を実行した場合 true
	///
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	///
	/// 起動したアクティビティから結果が返された時に呼び出されるイベントです。
	///
	/// @param requestCode リクエストコード
	/// @param resultCode 結果コード
	/// @param data 結果データ
	///
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
