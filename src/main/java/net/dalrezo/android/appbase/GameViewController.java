/*
 * Base controller for a game screen that drives an engine at a fixed frame rate and draws it
 * either through a Canvas on a SurfaceView (draw API 0) or through a GLSurfaceView rendered by
 * GlHost (draw API 1). onCreate prepares the sound pool and the canvas surface or the GL host,
 * onShow builds the GL view, onResume starts the frame loop chosen by the timer API mode, and
 * onPause, onHide and onDestroy undo these steps. Each frame, onTick feeds touch and key state to
 * the engine and updates it, then onFinish renders it. Images, sounds and music are registered by
 * index into arrays sized from the settings. Recording a score saves it to the level's score store
 * and then resets the game, two frames later under OpenGL.
 */
package net.dalrezo.android.appbase;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import net.dalrezo.graphics.RenderContext;
import net.dalrezo.graphics.Widget;

///
/// ゲーム用ViewControllerクラス
///
public abstract class GameViewController extends ViewController implements Task {
	///
	/// ログタグ
	///
	public static final String TAG = GameViewController.class.getSimpleName();

	///
	/// ゲーム画面の領域を表すSurfaceView
	///
	private SurfaceView surfaceView = null;

	///
	/// アプリケーションの再開状態を表す true resume状態
	///
	private boolean resumed = false;

	///
	/// 描画処理タスク
	///
	ThreadedFrameLoop frameLoop = null;

	///
	/// 描画処理タスク
	///
	FrameHandler frameHandler = null;

	///
	/// 経過時間もしくはスコア計測用カウンター
	///
	private net.dalrezo.graphics.XorCounter counter = new net.dalrezo.graphics.XorCounter(0);

	///
	/// 経過時間もしくはスコア記録用ローカル時間
	///
	private Date startTime = null;

	///
	/// 効果音プール
	///
	private SoundPool soundPool = null;

	///
	/// OpenGLレンダラー
	///
	private GlHost glRenderer = null;

	///
	/// ビットマップデコードオプション
	///
	private BitmapFactory.Options decodeOptions = AppUtils.getDecodeOptions();

	///
	/// 現在のシーン
	///
	private Level scene = null;

	///
	/// 現在の音楽リソースID
	///
	private Integer currentMusicId = null;

	///
	/// バックグランドミュージック用プレイヤー
	///
	private MediaPlayer musicPlayer = null;

	///
	/// フレーム処理残りカウント
	///
	private int frameDelay = 0;

	///
	/// フレームレートフィルター
	///
	private AccelerometerFilter accelerometerFilter;

	///
	/// 更新と描画を行うエンジン
	///
	private net.dalrezo.graphics.Module engine;

	///
	/// 画面の幅
	///
	protected int canvasWidth = 0;

	///
	/// 画面の高さ
	///
	protected int canvasHeight = 0;

	///
	/// ビットマップリソース
	///
	private Bitmap[] bitmaps = null;

	///
	/// サウンドリソースID
	///
	private Object[] soundIds = null;

	///
	/// サウンドのボリューム
	///
	private float[] volumes = null;

	///
	/// 音楽再生のためのリソースID
	///
	private Integer[] musicIds = null;

	///
	/// 音楽再生のためのボリューム
	///
	private float[] musicVolumes = null;

	///
	/// OpenGLスプライトリソース
	///
	private Sprite[] sprites = null;

	///
	/// リソース解放リスナー
	///
	private HashSet listeners = new HashSet();

	///
	/// 作成済みビットマップのキャッシュ
	///
	public HashMap bitmapCache = new HashMap();

	///
	/// タッチ入力の状態
	///
	private net.dalrezo.graphics.Anchor touchInput = new net.dalrezo.graphics.Anchor();

	/**
	 * Created on first use by layoutSurfaceView for zoom type 1 and reused on later layouts.
	 */
	private AspectRatioLayout rootLayout;

	public GlHost getGlRenderer() {
		return glRenderer;
	}

	///
	/// 現在のシーンの番号を取得します。
	///
	/// @return シーンの番号。シーンが無い場合は 0
	///
	public int getSceneNumber() {
		return (scene == null) ? 0 : scene.getNumber();
	}

	///
	/// 現在のシーンを取得します。
	///
	/// @return 現在のシーン
	///
	public Level getScene() {
		return scene;
	}

	///
	/// 現在のシーンを変更します。
	///
	/// @param scene 変更するシーン
	///
	public void setScene(Level scene) {
		this.scene = scene;
	}

	///
	/// 指定インデックスのBitmapを取得します。
	///
	/// @param id インデックス
	///
	/// @return Bitmapインスタンス
	///
	public Bitmap getBitmap(int id) {
		// Indexes the array filled by setImage. With draw API 1 only sprites are filled, so
		// this array stays null.
		return getBitmaps()[id];
	}

	///
	/// 指定リソースIDのBitmapを読み込みます。
	///
	/// @param id リソースID
	///
	/// @return Bitmapインスタンス
	///
	public Bitmap loadBitmapResource(int id) {
		// decodeOptions is the shared instance from AppUtils with inScaled false, so the bitmap
		// keeps its pixel size instead of being scaled for screen density.
		Resources resources = getContext().getResources();
		return BitmapFactory.decodeResource(resources, id, decodeOptions);
	}

	///
	/// サウンドを読み込みます。
	///
	/// @param resid リソースID
	///
	/// @return サウンドデータ
	///
	public Object loadSound(int resid) {
		Object sound= null;
		// Sound API 0 returns the Integer sample id from SoundPool.load with priority 1; API 1
		// returns a MediaPlayer; any other value returns null. API 0 needs soundPool, which
		// onCreate builds only when sound effects are enabled.
		switch(getSettings().getSoundApi()) {
		case 0:
			sound = soundPool.load(getContext(), resid, 1);
			break;
		case 1:
			sound = MediaPlayer.create(getContext(), resid);
			break;
		}
		return sound;
	}

	///
	/// 音楽を読み込みます。
	///
	/// @param resid リソースID
	///
	/// @return 音楽プレイヤー
	///
	public MediaPlayer loadMusic(int resid) {
		// Background music always loops; create returns null when the resource can't be played.
		MediaPlayer result = MediaPlayer.create(getContext(), resid);
		if(result != null) {
			result.setLooping(true);
		}
		return result;
	}

	///
	/// 効果音を再生します。
	///
	/// @param index 効果音のインデックス
	///
	public void playSound(int index) {
		// Either hands the index to an IndexedRunnable posted to the UI thread or plays on the
		// calling thread, such as the frame loop's.
		if(getSettings().isSoundOnUiThread()) {
			IndexedRunnable task = new IndexedRunnable(this, index);
			getHostActivity().runOnUiThread(task);
		} else {
			playSoundNow(index);
		}
	}

	///
	/// 効果音を再生します。(別スレッド実行用)
	///
	/// @param index 効果音のインデックス
	///
	final void playSoundNow(int index) {
		if(getSettings().isSoundEffectEnabled() == false) {
			return;
		}

		// Needs setSound to have run once so volumes exists, and index below the settings' sound
		// count.
		float volume = volumes[index];
		switch(getSettings().getSoundApi()) {
		case 0:
			Integer sound = (Integer)getSoundIds()[index];
			// Read once: onDestroy may clear the field on the UI thread after the check.
			SoundPool pool = soundPool;
			if(sound != null && pool != null) {
				// Locks the same pool object that onDestroy locks while unloading and releasing
				// it.
				synchronized(pool) {
					// Left and right volume are equal, priority 1, loop 0 plays once, rate 1.0 is
					// normal speed.
					pool.play(sound, volume, volume, 1, 0, 1.0F);
				}
			}
			break;
		case 1:
			MediaPlayer mp = (MediaPlayer)getSoundIds()[index];
			if(mp != null) {
				mp.setVolume(volume, volume);
				// A sound that is still playing is not restarted; only its volume is updated.
				if(mp.isPlaying() == false) {
					mp.start();
				}
			}
			break;
		}
	}

	///
	/// 音楽を再生します。
	///
	/// @param musicId 音楽ID
	///
	/// @param preempt true 再生中の音楽を停止します。
	///
	public void playMusic(int musicId, boolean preempt) {
		if(getSettings().isSoundOnUiThread()) {
			UpdateRunnable task = new UpdateRunnable(this, musicId, preempt);
			getHostActivity().runOnUiThread(task);
		} else {
			playMusicNow(musicId, preempt);
		}
	}

	///
	/// 音楽を再生します。
	///
	/// @param musicId 音楽ID
	///
	/// @param preempt true 再生中の音楽を停止します。
	///
	final void playMusicNow(int musicId, boolean preempt) {
		if(getSettings().isMusicEnabled() == false) {
			return;
		}

		Integer newResId = null;
		// musicId -1 means stop: newResId stays null and volume falls back to 1.0.
		if(musicId != -1) {
			newResId = musicIds[musicId];
		}

		float volume;
		if(musicId != -1) {
			volume = musicVolumes[musicId];
		} else {
			volume = 1.0F;
		}

		// Restarts only when the resource differs from the current one or preempt is set. Example:
		// current 5, request 5 without preempt keeps playing; request -1 with current 5 releases
		// the player and sets currentMusicId to null.
		if((newResId == null ? currentMusicId != null : !newResId.equals(currentMusicId)) || preempt) {
			if(musicPlayer != null) {
				musicPlayer.release();
				musicPlayer = null;
			}

			if(newResId != null) {
				musicPlayer = loadMusic(newResId);
				if(musicPlayer != null) {
					musicPlayer.setVolume(volume, volume);
					musicPlayer.start();
				}
			}
			// Updated even when loadMusic returned null, so the same id is not retried until
			// preempt is passed.
			currentMusicId = newResId;
		}
	}

	///
	/// 次のシーンに切り替えます。
	///
	/// @param targetScene 切替先シーンインデックス
	///
	public void switchScene(int targetScene) {
		// An index with no level falls back to the store's default level; the score counter and
		// its time are then cleared.
		Level level = getSettings().getLevelStore().getLevel(targetScene);
		setScene((level != null) ? level : getSettings().getLevelStore().getDefaultLevel());

		resetTimer();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSettings().logDebug(TAG, "onCreate " + (savedInstanceState != null));

		// The accelerometer filter exists only for a nonzero device flag; later calls check it for
		// null.
		if(getSettings().getDeviceFlag() != 0) {
			accelerometerFilter = new AccelerometerFilter(getSettings());
		}

		if(getSettings().isSoundEffectEnabled()) {
			// At most 8 streams at once, on the music stream, with quality 0.
			soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		}

		RenderContext renderContext = getSettings().getRenderer();

		// The canvas surface is created and laid out now; for OpenGL only the host is made here
		// and the GLSurfaceView is built in onShow.
		switch(getSettings().getDrawApi()) {
		case 0:
			renderContext.setProperty("drawapi", "canvas");
			surfaceView = new GameSurfaceView(this);
			layoutSurfaceView();
			break;
		case 1:
			renderContext.setProperty("drawapi", "opengl");
			glRenderer = new GlHost(this);
			break;
		}
	}

	///
	/// SurfaceViewを配置します。
	///
	protected void layoutSurfaceView() {
		if(surfaceView != null) {
			getSettings().logDebug(TAG, "layoutSurfaceView");

			// Zoom type 1 wraps the surface in a black AspectRatioLayout. Any other value shows the
			// surface directly.
			boolean zoom = getSettings().getScreenZoomType() == 1;
			if(zoom) {
				if(rootLayout == null) {
					rootLayout = new AspectRatioLayout(this);
					rootLayout.setBackgroundColor(Color.BLACK);
				}
				// Emptied first because a view that already has a parent can't be added again;
				// layout may run again with the same surface.
				rootLayout.removeAllViews();
				rootLayout.addView(surfaceView);
				// setView removes and re-adds the view, so it is called only when the view
				// changes.
				if(getView() != rootLayout) {
					setView(rootLayout);
				}
			}
			else {
				if(getView() != surfaceView) {
					setView(surfaceView);
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	///
	/// ViewControllerの破棄時に呼び出されるイベントです。
	///
	@Override
	protected void onDestroy() {
		super.onDestroy();

		getSettings().logDebug(TAG, "onDestroy");

		Bitmap[] bitmaps = getBitmaps();
		if(bitmaps != null) {
			for(int i = 0; i < bitmaps.length; i++) {
				if(bitmaps[i] != null) {
					bitmaps[i].recycle();
				}
			}
		}

		// Releases sounds only under the same setting that let setSound load them.
		if(getSettings().isSoundEffectEnabled()) {
			switch(getSettings().getSoundApi()) {
			case 0:
				if(soundPool != null) {
					synchronized(soundPool) {
						soundPool.stop(3);
						Object[] soundIds = getSoundIds();
						if(soundIds != null) {
							for(int i = soundIds.length - 1; i >= 0; i--) {
								try {
									Integer sound = (Integer)soundIds[i];
									if(sound != null) {
										soundPool.unload(sound);
									}
								}
								catch(Exception e) {
									e.printStackTrace();
								}
							}
						}
						soundPool.release();
						soundPool = null;
					}
				}
				break;
			case 1:
				Object[] soundIds = getSoundIds();
				if(soundIds != null) {
					for(int i = 0 ;i < soundIds.length; i++) {
						try {
							MediaPlayer mp = (MediaPlayer)soundIds[i];
							if(mp != null) {
								mp.release();
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
		}

		// Stopping music here goes through playMusic, so it may run on the UI thread after this
		// method returns.
		playMusic(-1, false);
	}

	protected void startFrameLoop() {
		if(accelerometerFilter != null) {
			accelerometerFilter.startFilterDefault(getFrameTime());
		}

		// Frame time is scaled by 1e6; the default 10.0 gives 10,000,000. A zero result, or a
		// timer mode other than 0, 1 or -1, starts no loop.
		long timer = (long)(getFrameTime() * 1e6F);
		if(timer != 0) {
			int timerMode = getSettings().getTimerApiMode();
			if(timerMode == 0) {
				getHostActivity().runOnUiThread(
					new InitTickerRunnable(this, timer));
			}
			else if(timerMode == 1) {
				getHostActivity().runOnUiThread(
					new StartSyncRunnable(this, timer));
			}
			else if(timerMode == -1) {
				glRenderer.startTimer(this, timer);
			}
		}
	}

	protected void stopFrameLoop() {
		// Stops the loop for the current timer mode before the filter, matching the order
		// startFrameLoop starts them in reverse.
		releaseRenderer();
		if(accelerometerFilter != null) {
			accelerometerFilter.stopFilter();
		}
	}

	///
	/// アクティビティ非表示時に呼び出されます。
	///
	@Override
	protected void onHide() {
		super.onHide();

		getSettings().logDebug(TAG, "onStop");

		// Under OpenGL the GL view is removed from its parent and dropped; onShow builds a new
		// one. The cast holds because in this mode surfaceView is only set in onShow.
		switch(getSettings().getDrawApi()) {
		case 1:
			setView(null);
			if(surfaceView != null) {
				GLSurfaceView view = (GLSurfaceView)surfaceView;
				ViewGroup parent = (ViewGroup)view.getParent();
				if(parent != null) {
					parent.removeView(view);
				}

				surfaceView = null;
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		getSettings().logDebug(TAG, "onPause");
		resumed = false;

		// resumed is cleared first so a frame already queued skips update and render while the
		// loop stops.
		stopFrameLoop();

		if(surfaceView != null) {
			surfaceView.setKeepScreenOn(false);

			switch(getSettings().getDrawApi()) {
			case 0:
			default:
				break;
			// The GL view pauses its render thread, then this thread sleeps 50 ms; an interrupt
			// just ends the wait.
			case 1:
				((GLSurfaceView)surfaceView).onPause();

				try {
					Thread.sleep(50);
				}
				catch(InterruptedException e) {
				}
				break;
			}
		}
	}

	///
	/// レンダラー停止させます。
	///
	private void releaseRenderer() {
		// Each branch stops what startFrameLoop started for the same mode; in mode 1 frameLoop is
		// cleared, so a second call does nothing there.
		int timerMode = getSettings().getTimerApiMode();
		if(timerMode == 0) {
			frameHandler.cancel();
		}
		else if(timerMode == 1) {
			if(frameLoop != null) {
				frameLoop.requestStop();
				frameLoop = null;
			}
		}
		else if(timerMode == -1) {
			glRenderer.stopTimer();
		}
	}

	///
	/// 設定画面を開きます。
	///
	public void openSettings() {
		Intent intent = new Intent(getContext(),
				getSettings().getActivityClass());
		// Request code 1 is the one onActivityResult checks for.
		getHostActivity().startActivityForResult(intent, 1);
	}

	///
	/// 実行状態を返します。
	///
	/// @return true resume状態
	///
	public boolean isResumed() {
		return resumed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case 1:
			switch(resultCode) {
			// Result code 1 from the settings screen reloads the activity so changed settings take
			// effect.
			case 1:
				getActivity().reload();
				break;
			}
			break;
		}
	}

	///
	/// スコアを記録します。
	///
	public void saveScore() {
		// Posts only when recordScore has run since the last resetTimer, which clears startTime.
		if(startTime != null) {
			getSettings().openPostScoreUrl(
				counter.getValue(), startTime, getScene().getKey());
		}
	}

	///
	/// カウンタをリセットします。
	///
	protected void resetTimer() {
		counter.setValue(0);
		startTime = null;
	}

	///
	/// スコアを記録します。
	///
	/// @param score 記録するスコア値
	///
	public void recordScore(int score) {
		counter.setValue(score);
		startTime = new Date();

		// The score is appended to the stored list for the current scene number and saved at once.
		LevelScoreStore scores = new LevelScoreStore(getSettings(), getSceneNumber());
		scores.load();

		LevelRecord record = new LevelRecord(
				scores, counter.getValue(), startTime.getTime());
		scores.addScore(record);
		scores.save();

		// Under OpenGL the reset waits two rendered frames, counted down in onFinish; the canvas
		// path resets at once.
		if(getSettings().getDrawApi() == 1) {
			frameDelay = 2;
		}
		else {
			resetGame();
		}
	}

	///
	/// 描画を停止しリソースを解放してから、UIスレッドでリセット処理を実行します。
	///
	private void resetGame() {
		// The loop stops before resources are cleared, so no frame touches recycled bitmaps; the
		// rest of the reset then runs on the UI thread.
		releaseRenderer();
		clearResources();
		getHostActivity().runOnUiThread(new ActionRunnable(this));
	}

	///
	/// スコア値を取得します。
	///
	/// @return スコア値
	///
	public int getScore() {
		return counter.getValue();
	}

	///
	/// フレームの更新処理を実行します。
	///
	@Override
	public void onTick() {
		// While frameDelay counts down the engine is not updated, so the game stands still between
		// recordScore and the reset.
		if(resumed && frameDelay == 0) {
			if(accelerometerFilter != null) {
				accelerometerFilter.updateFilter();
			}
			updateEngine();
		}
	}

	///
	/// フレームの描画処理を実行します。
	///
	@Override
	public void onFinish() {
		if(resumed == false) {
			getSettings().logDebug(TAG, "skip render on pause");
			return;
		}

		Canvas canvas = null;
		switch(getSettings().getDrawApi()) {
		case 0:
			GameSurfaceView parent = (GameSurfaceView)surfaceView;
			SurfaceHolder holder = parent.getHolder();
			if(holder == null) {
				return;
			}

			// Drawing happens under the holder lock and only while the surface reports ready; a
			// null canvas ends the frame without unlocking.
			synchronized(holder) {
				if(parent.isSurfaceReady() == false) {
					return;
				}
				try {
					canvas = holder.lockCanvas();
					if(canvas == null) {
						return;
					}

					canvasWidth = canvas.getWidth();
					canvasHeight = canvas.getHeight();

					// Scales scene coordinates to canvas pixels. Example: canvas 960x540, scene
					// 480x270 gives scale 2.0 by 2.0.
					canvas.scale((float)canvasWidth / (float)getSceneWidth(),
							(float)canvasHeight / (float)getSceneHeight());
					drawCanvas(canvas);
				}
				finally {
					if(canvas != null) {
						// Posted in finally so the surface is unlocked even if drawing throws.
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
			break;
		case 1:
			Widget root = engine.getContext().getRenderer();
			// Renders only once the GL host has a GL object, bracketed by onAttach and onDetach as
			// in drawCanvas.
			if(glRenderer.getGl() != null) {
				root.onAttach();
				engine.render();
				root.onDetach();
			}
			break;
		}

		// Counts only frames that reach this point. Example: frameDelay 2 becomes 1 after the
		// first render and 0 after the second, which calls resetGame.
		if(frameDelay > 0) {
			if(--frameDelay == 0) {
				resetGame();
			}
		}
	}

	public void attachSurface() {
		switch(getSettings().getDrawApi()) {
		case 0:
			GameSurfaceView.applyFixedSize(surfaceView, this);
			break;
		case 1:
			if(surfaceView != null) {
				GameSurfaceView.applyFixedSize(surfaceView, this);
			}
			glRenderer.attach(this);
			break;
		}
	}

	///
	/// タッチ入力座標を入力座標系に変換します。
	///
	/// @param inputX 変換前座標
	///
	/// @return 変換後の座標
	///
	private float toSceneX(float inputX) {
		float result = 0;

		SurfaceView view = surfaceView;
		if(view == null) {
			result = touchInput.getOffsetX();
		}
		else {
			int width = view.getWidth();
			int sceneWidth = getSceneWidth();
			if(width > 0) {
				// Maps view pixels to scene units. Example: left 0, width 960, scene width 480,
				// touch at 300 gives 150, then clamped to 0..480. With width 0 the raw value is
				// kept; with no surface the previous offset stays.
				result = (inputX - view.getLeft()) * sceneWidth / width;
			}
			else {
				result = inputX;
			}
			result = AppUtils.clamp(result, 0, sceneWidth);
		}
		return result;
	}

	///
	/// タッチ入力座標を入力座標系に変換します。
	///
	/// @param inputY 変換前座標
	///
	/// @return 変換後の座標
	///
	private float toSceneY(float inputY) {
		float result = 0;

		SurfaceView view = surfaceView;
		if(view == null) {
			result = touchInput.getOffsetY();
		}
		else {
			int height = view.getHeight();
			int sceneHeight = getSceneHeight();
			if(height > 0) {
				// Same mapping as toSceneX, using the view's top and height.
				result = (inputY - view.getTop()) * sceneHeight / height;
			}
			else {
				result = inputY;
			}
			result = AppUtils.clamp(result, 0, sceneHeight);
		}
		return result;
	}

	@Override
	public void onShow() {
		super.onShow();

		getSettings().logDebug(TAG, "onStart");

		switch(getSettings().getDrawApi()) {
		case 0:
			break;
		case 1:
			// The host is reset before each new GL view, since onHide drops the previous one.
			glRenderer.reset();

			GLSurfaceView view = new GLSurfaceView(getContext());
			// Passing false asks for a config without a depth buffer.
			view.setEGLConfigChooser(false);

			if(getSettings().isDebuggable()) {
				view.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR);
			}

			// The renderer has to be set before the view is attached to a window, so it comes
			// before layoutSurfaceView.
			view.setRenderer(glRenderer);
			surfaceView = view;
			GameSurfaceView.applyFixedSize(surfaceView, this);
			layoutSurfaceView();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		getSettings().logDebug(TAG, "onResume");

		// onShow must come before onResume, since under OpenGL only onShow creates the surface.
		if(surfaceView == null) {
			throw new IllegalStateException("null surfaceView");
		}

		// Set first, so that the canvas frame drawn here is not skipped.
		resumed = true;
		switch(getSettings().getDrawApi()) {
		case 0:
			// Draws one canvas frame right away so the surface shows the current state before the
			// loop's first tick.
			onFinish();
			break;
		case 1:
			((GLSurfaceView)surfaceView).onResume();
			break;
		}

		startFrameLoop();

		surfaceView.setKeepScreenOn(true);
		System.gc();
		// Releases any touch held when the screen was paused, so it does not stay pressed.
		touchInput.setPinned(false);
	}

	///
	/// OpenGL描画リソースを取得します。
	///
	/// @return OpenGL描画リソース
	///
	public Sprite[] getSprites() {
		return sprites;
	}

	///
	/// 画像リソースを読み込みます。
	///
	/// @param index 画像のインデックス
	///
	/// @param resid リソースID
	///
	public void setImage(int index, int resid) {
		switch(getSettings().getDrawApi()) {
		case 0:
			// Arrays are sized lazily from the settings' image count; index must be below it.
			// Canvas mode fills bitmaps, OpenGL mode fills sprites.
			if(bitmaps == null) {
				bitmaps = new Bitmap[getSettings().getImageCount()];
			}
			bitmaps[index] = loadBitmapResource(resid);
			break;
		case 1:
			if(sprites == null) {
				sprites = new Sprite[getSettings().getImageCount()];
			}
			sprites[index] = new Sprite(resid);
			break;
		}
	}

	///
	/// 効果音リソースを読み込みます。
	///
	/// @param index 効果音のインデックス
	///
	/// @param resid リソースID
	///
	public void setSound(int index, int resid) {
		// Both arrays are made even when sound effects are off, so playSoundNow and onDestroy can
		// index them; ids then stay null.
		if(soundIds == null) {
			soundIds = new Object[getSettings().getSoundCount()];
		}

		if(volumes == null) {
			volumes = new float[getSettings().getSoundCount()];
			for(int i = 0; i < volumes.length; i++) {
				volumes[i] = 1.0F;
			}
		}

		if(getSettings().isSoundEffectEnabled()) {
			soundIds[index] = loadSound(resid);
		}
	}

	///
	/// 効果音の音量を設定します。
	///
	/// @param index 効果音のインデックス
	///
	/// @param volume 音量 (百分率)
	///
	public void setVolume(int index, int volume) {
		// Volume is a percentage: 50 becomes 0.5. setSound must have created volumes first.
		volumes[index] = volume / 100.0F;
	}

	///
	/// 音楽リソースを読み込みます。
	///
	/// @param index 音楽のインデックス
	///
	/// @param resid リソースID
	///
	public void setMusic(int index, int resid) {
		// Like setSound, the arrays are sized from the settings and every volume starts at 1.0;
		// ids are stored only when music is enabled.
		if(musicIds == null) {
			musicIds = new Integer[getSettings().getMusicCount()];
		}

		if(musicVolumes == null) {
			musicVolumes = new float[getSettings().getMusicCount()];
			for(int i = 0; i < musicVolumes.length; i++) {
				musicVolumes[i] = 1.0F;
			}
		}

		if(getSettings().isMusicEnabled()) {
			musicIds[index] = resid;
		}
	}

	///
	/// リソース解放リスナーを追加します。
	///
	/// @param listener リソース解放リスナー
	///
	public void addListener(Listener listener) {
		synchronized(listeners) {
			listeners.add(listener);
		}
	}

	///
	/// リソース解放リスナーを削除します。
	///
	/// @param listener リソース解放リスナー
	///
	public void removeListener(Listener listener) {
		synchronized(listeners) {
			listeners.remove(listener);
		}
	}

	///
	/// エンジンを変更します。
	///
	/// @param engine 変更するエンジン
	///
	public void setEngine(net.dalrezo.graphics.Module engine) {
		// Resources are cleared only when a non-null engine is replaced. Setting the same engine
		// skips this but still reattaches the surface and, when resumed, restarts the loop so its
		// frame time is used.
		if(this.engine != engine) {
			if(this.engine != null) {
				this.engine = null;
				clearResources();
			}
			this.engine = engine;
		}

		attachSurface();
		if(isResumed()) {
			stopFrameLoop();
			startFrameLoop();
		}
	}

	///
	/// リソースをクリアします。
	///
	private void clearResources() {
		ArrayList tempList = new ArrayList();
		// Listeners are copied and cleared under the lock, then called outside it, so refresh
		// may add or remove listeners. Each listener is notified once and then dropped.
		synchronized(listeners) {
			tempList.addAll(listeners);
			listeners.clear();
		}
		Iterator iterator = tempList.iterator();
		while(iterator.hasNext()) {
			((Listener)iterator.next()).refresh();
		}
		tempList.clear();
		// Every cached bitmap is recycled and the cache emptied, so getCachedBitmap creates new
		// ones afterwards.
		synchronized(bitmapCache) {
			Iterator mapIterator = bitmapCache.values().iterator();
			while(mapIterator.hasNext()) {
				Bitmap bitmap = (Bitmap)mapIterator.next();
				bitmap.recycle();
			}
			bitmapCache.clear();
		}
	}

	///
	/// キャッシュされたビットマップを取得します。
	///
	/// @param width 幅
	///
	/// @param height 高さ
	///
	/// @param config 色設定
	///
	/// @return ビットマップ
	///
	public Bitmap getCachedBitmap(int width, int height, Bitmap.Config config) {
		synchronized(bitmapCache) {
			int cfg = config.ordinal();
			// algorithm available only below 4096
			if(width >= 4096 || height >= 4096 || cfg >= 128) {
				throw new IllegalArgumentException();
			}
			// Width and height use 12 bits each and config 7, so the key stays a positive int.
			// Example: width 320, height 240, ordinal 3 gives (3<<24)|(240<<12)|320 = 51315008.
			// Callers asking for the same size and config share one bitmap.
			Integer id = new Integer((cfg << 24) | (height << 12) | width);
			Bitmap result = (Bitmap)bitmapCache.get(id);
			if(result == null) {
				result = Bitmap.createBitmap(width, height, config);
				bitmapCache.put(id, result);
			}
			return result;
		}
	}

	///
	/// エンジンの更新処理を実行します。
	///
	private void updateEngine() {
		RenderContext renderContext = engine.getContext();
		// The touch anchor is set before the update so the engine reads this frame's input;
		// children refresh before and tick after.
		renderContext.setAnchor(touchInput);
		renderContext.getRenderer().refreshChildren();
		engine.update();
		renderContext.getRenderer().onTick();
	}

	///
	/// グラフィックの描画処理を実行します。
	///
	/// @param canvas 描画キャンバス
	private void drawCanvas(Canvas canvas) {
		RenderContext renderContext = engine.getContext();
		renderContext.setCanvas(canvas);
		renderContext.getRenderer().onAttach();
		engine.render();
		renderContext.getRenderer().onDetach();
		renderContext.setCanvas(null);
	}

	///
	/// 設定されたエンジンから画面の高さを取得します。
	///
	/// @return 画面高さ
	///
	public int getSceneHeight() {
		// Returns 1 with no engine, so the scale in onFinish never divides by zero.
		return engine != null ? engine.getHeight() : 1;
	}

	///
	/// 設定されたエンジンから画面の幅を取得します。
	///
	/// @return 画面幅
	///
	public int getSceneWidth() {
		return engine != null ? engine.getWidth() : 1;
	}

	private Bitmap[] getBitmaps() {
		return bitmaps;
	}

	private Object[] getSoundIds() {
		return soundIds;
	}

	///
	/// 設定されたエンジンからフレーム時間を取得します。
	///
	/// @return フレーム時間
	///
	protected float getFrameTime() {
		// Default 10.0 when no engine is set; startFrameLoop scales this to its timer value.
		return engine != null ? engine.getFrameTime() : 10.0F;
	}

	///
	/// 指定キーの押下状態を設定します。
	///
	/// @param keyCode デバイスキーコード
	///
	/// @param keyOn true 押下状態
	///
	/// @return true 割り当てられているキーあり
	///
	protected boolean setKeyState(int keyCode, boolean keyOn) {
		boolean result;
		RenderContext renderContext = getSettings().getRenderer();
		int keyIndex = renderContext.keyToIndex(keyCode);
		// keyToIndex gives -1 for an unmapped key, which is left for the caller to pass on.
		if(keyIndex == -1) {
			result = false;
		}
		else {
			// The mapped index becomes a flag that stays set in the render context's flags until
			// the key is released.
			int keyFlag = net.dalrezo.graphics.FlagSet.bitOf(keyIndex);
			if(keyOn) {
				renderContext.getFlags().addFlags(keyFlag);
			}
			else {
				renderContext.getFlags().removeFlags(keyFlag);
			}
			result = true;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return setKeyState(keyCode, true) ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Mapped keys are checked first, so a key mapped to G or MENU never reaches the debug or
		// settings branch.
		if(setKeyState(keyCode, false)) {
			return true;
		} else if(getSettings().isDebuggable() && keyCode == KeyEvent.KEYCODE_G) {
			// デバッグ用にスコアを記録します。
			recordScore(1);
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_MENU) {
			openSettings();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Position is updated for every action, including moves; only down, up and cancel change
		// the pinned state.
		touchInput.setOffsetX(toSceneX(event.getX()));
		touchInput.setOffsetY(toSceneY(event.getY()));
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchInput.setPinned(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchInput.setPinned(false);
			break;
		}
		return super.onTouchEvent(event);
	}

}
