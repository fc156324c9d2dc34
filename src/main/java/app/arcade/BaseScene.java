package app.arcade;

import net.dalrezo.graphics.ActionController;
import net.dalrezo.graphics.IntAppender;
import net.dalrezo.graphics.MathUtil;
import net.dalrezo.graphics.Module;
import net.dalrezo.graphics.RenderContext;
import net.dalrezo.graphics.TextDrawer;
import net.dalrezo.graphics.Widget;
import net.dalrezo.graphics.XorCounter;

/**
 * ゲームシーンの基底クラスです。
 * 状態管理やタイマー、得点、メッセージ表示などの共通機能を提供します。
 * 
 */
public abstract class BaseScene extends Module
{
	
	/** ゲームの状態 */
	private int state = -1;
	
	/** モジュールの存在時間を保持するカウンター */
	private int ticks = 0;
	
	/** 状態開始時のティック値を記憶するフィールド */
	private int stateStartTicks = 0;
	
	/** 制限時間 */
	private int timeLimit;
	
	/** ゲーム内得点を管理するカウンター */
	private XorCounter score = new XorCounter(0);
	
	/** 得点表示の更新が必要か */
	private boolean hudDirty = true;
	
	/** 得点表示を管理するオブジェクト */
	private TextDrawer labelText;
	
	/** メッセージ表示を管理するオブジェクト */
	private TextDrawer messageText;
	
	/** メッセージの有効表示時間を管理するタイマー値 */
	private int messageTimer = 0;
	
	/** ルート側に割り当てられた Canvas */
	private Widget canvas = getContext().getRenderer();
	
	/** ルート側に割り当てられたサイズ(ViewPort) */
	private int rootWidth;
	
	
	/**
	 * 構築します。
	 * 
	 * @param context 割り当て元コンテキスト
	 */
	public BaseScene(RenderContext context)
	{
		super(context);
		this.rootWidth = context.getRenderer().getWidth();
	}
	
	
	/**
	 * ルート側に割り当てられたビューを取得します。
	 * 
	 * @return ビュー
	 */
	public final Widget getCanvas()
	{
		return this.canvas;
	}
	
	/**
	 * サウンド系を管理するプレイヤーを取得します。
	 * 
	 * @return サウンド
	 */
	public final ActionController getSoundPlayer()
	{
		return this.getContext().getActions();
	}
	
	/**
	 * ゲームの状態を返します。
	 * 未設定の場合は -1 です。
	 * 
	 * @return 状態を表す値
	 */
	public final int getState()
	{
		return this.state;
	}
	
	/**
	 * このモジュールの経過ティック数を返します。
	 * 
	 * @return 時間
	 */
	public final int getTicks()
	{
		return this.ticks;
	}
	
	/**
	 * 現在の状態のタイマー値を取得します。
	 * 
	 * @return 経過時間
	 */
	public final int getElapsed()
	{
		// Counts from the last setState. A state entered at tick 100 reads 30 at tick 130.
		return this.ticks - this.stateStartTicks;
	}
	
	
	/**
	 * ゲームの状態を変更します。
	 * 
	 * @param newState 次の状態を表す独自の状態値
	 */
	public void setState(int newState)
	{
		// まず現在の状態の終了処理（onExitState）を呼び出す
		if(this.state != -1)
		{
			// -1 means no state, so there is no exit hook to run.
			this.onExitState(this.state);
		}
		
		this.state = newState;
		// Recorded before onEnterState, so getElapsed() is 0 inside the enter hook.
		this.stateStartTicks = this.ticks;
		
		// 次の状態の開始処理（onEnterState）を呼び出す
		if(this.state != -1)
		{
			this.onEnterState(this.state);
		}
	}
	
	/**
	 * ゲーム内のタイマーを進行します。
	 */
	protected final void advance()
	{
		// Incremented before dispatch, so the first dispatched tick sees getTicks() == 1.
		this.ticks++;
		
		// 現在の状態に応じたメイン処理（dispatchState）を呼び出す
		this.dispatchState(this.state);
	}
	
	
	/**
	 * 状態に入った時に呼び出されます。
	 * サブクラスでオーバーライドして使用します。
	 * 
	 * @param state 新しい状態の値
	 */
	protected void onEnterState(int state)
	{
		// サブクラスで実装可能
	}
	
	/**
	 * 状態から離れる時に呼び出されます。
	 * サブクラスでオーバーライドして使用します。
	 * 
	 * @param state 終了する状態の値
	 */
	protected void onExitState(int state)
	{
		// サブクラスで実装可能
	}
	
	/**
	 * 現在の状態に応じた処理をディスパッチします。
	 * サブクラスでオーバーライドして使用します。
	 * 
	 * @param state 現在の状態の値 (0以上の値)
	 */
	protected void dispatchState(int state)
	{
		// States other than 0 and 1 run no per-tick logic here.
		switch (state)
		{
			case 0:
				this.tick();
				break;
				
			case 1:
				this.updateAll();
				break;
		}
	}
	
	
	
	
	
	
	/**
	 * 得点を取得します。
	 * 
	 * @return 得点
	 */
	public final int getScore()
	{
		return this.score.getValue();
	}
	
	
	/**
	 * 得点を追加します。
	 * 
	 * @param val 加算値
	 */
	public final void addScore(int val)
	{
		this.score.setValue(this.score.getValue() + val);
		// Marks the label so drawScore rebuilds its text once, not every frame.
		this.hudDirty = true;
	}
	
	/**
	 * スコアを表示するための汎用機能を有効化します。
	 * 
	 * @param fontSize 文字サイズ
	 * @param color 文字色
	 * @param shadowColor 影色
	 * @param shadowOffset 影オフセット
	 */
	protected final void initLabel(int fontSize, int color, int shadowColor, int shadowOffset)
	{
		this.labelText = this.getContext().createTextDrawer(this.getCanvas());
		this.labelText.setTextStyle(color, fontSize, 2, 256, 32);
		if(shadowOffset != 0)
		{
			// No shadow is set when the offset is 0.
			this.labelText.setTextShadow(shadowColor, shadowOffset, shadowOffset);
		}
	}
	
	/**
	 * 得点表示を描画します。
	 * @param x X座標
	 * @param y Y座標
	 */
	protected final void drawScore(int x, int y)
	{
		if(this.hudDirty)
		{
			// Requires initLabel first; labelText is otherwise null.
			StringBuilder builder = this.labelText.getTextBuffer(true);
			builder.append("Score: ");
			IntAppender.appendInt(builder, this.getScore());
			this.labelText.setText(builder);
			this.hudDirty = false;
		}
		this.labelText.draw(x, y, 1, 1);
	}
	
	
	
	
	
	
	
	
	
	/**
	 * メッセージを表示します。
	 * 
	 * @param msg 表示するメッセージ
	 * @param time 表示するティック数
	 */
	public final void showMessage(String msg, int time)
	{
		// null や 0 文字の場合は何もしない
		if(msg == null || msg.length() == 0 || this.messageText == null)
		{
			// Also ignores calls made before initMessage.
			return;
		}
		
		this.messageText.setText(msg);
		// Absolute deadline. At tick 500 with time 200, the message draws through tick 699 and
		// hides at 700.
		this.messageTimer = this.getTicks() + time;
	}
	
	/**
	 * メッセージを描画します。
	 * 
	 * @param y 描画位置Y
	 */
	protected final void drawMessage(float y)
	{
		// Requires initMessage; messageText is not null-checked here.
		if(this.messageTimer > this.getTicks())
		{
			// Centred on the fixed logical width, x = 240.
			this.messageText.draw(this.getWidth() / 2, y, 0.5f, 0.5f);
		}
	}
	
	/**
	 * メッセージ表示機能を有効化します。
	 * 
	 * @param fontSize    文字サイズ
	 * @param color      文字色
	 * @param shadowColor 影文字色
	 * @param shadowOffset 影の表示位置
	 */
	protected final void initMessage(int fontSize, int color, int shadowColor, int shadowOffset)
	{
		// Clears any pending deadline so no stale message shows.
		this.messageTimer = 0;
		
		this.messageText = this.getContext().createTextDrawer(this.getCanvas());
		this.messageText.setTextStyle(color, fontSize, 1, this.getWidth(), 32);
		if(shadowOffset != 0)
		{
			this.messageText.setTextShadow(shadowColor, shadowOffset, shadowOffset);
		}
	}
	
	
	
	
	
	
	
	/**
	 * 制限時間を設定します。
	 * @param time 時間
	 */
	protected void setTimeLimit(int time)
	{
		// 0 にならないように最小値を 1 とする
		this.timeLimit = Math.max(1, (int)(time / this.getFrameTime()));
	}
	
	/**
	 * 状態 1 で毎ティック呼ばれる共通処理です。
	 */
	protected void updateAll()
	{
		// 制限時間に達したら得点を通知する
		if(this.getElapsed() == this.timeLimit)
		{
			// Equality fires once, on the tick elapsed reaches the limit, because elapsed grows by
			// exactly 1 per tick.
			this.getContext().reportScore(this.getScore());
		}
	}
	
	/**
	 * 時間経過とともに終了画面を描写します。
	 * 
	 * @param drawStart 描画の基準位置
	 */
	protected void drawCountdown(int drawStart)
	{
		if(this.getState() == 1)
		{
			// Only drawn in state 1. Elapsed is capped at half the time limit before being passed
			// to the ratio.
			this.getCanvas().drawImage(0, this.getWidth() / 2, drawStart - MathUtil.ratio(drawStart, this.timeLimit / 20f, Math.min(this.timeLimit / 2f, this.getElapsed())), 0.5f, 0.5f);
		}
	}
	
	
	
	/**
	 * ゲームの初期化処理です。
	 */
	protected void setupGame()
	{
		this.getCanvas().setVisible(false);
	}
	
	/**
	 * 状態 0 で毎ティック呼ばれる処理です。
	 */
	protected abstract void tick();
	
	
	
	
	
	/**
	 * @see net.dalrezo.graphics.Module#getWidth()
	 */
	@Override
	public int getWidth()
	{
		// Fixed logical size. GameScene's field-to-screen conversions hard-code the same 480 and
		// 320.
		return 480;
	}
	
	/**
	 * @see net.dalrezo.graphics.Module#getHeight()
	 */
	@Override
	public int getHeight()
	{
		return 320;
	}
}
