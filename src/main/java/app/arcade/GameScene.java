package app.arcade;

import java.util.ArrayList;

import net.dalrezo.graphics.MathUtil;
import net.dalrezo.graphics.RenderContext;
import net.dalrezo.graphics.Widget;
import net.dalrezo.graphics.XorCounter;

/**
 * Field coordinates use 8192 units per screen width and height. Phase 0 charges power while input
 * is held, 1 is ball flight, 2 waits for input release, and 5 is game over.
 */
public final class GameScene extends BaseScene
{
    // 座標はフィールド単位 (8192 が画面の幅・高さに相当)
	public int ballX, ballY, ballSpeedX, ballSpeedY;
    
    public int power;
    
    public int phase, phaseTicks;
    
    public ArrayList targets;
    
    // バリアの状態
    private Barrier barrier;
    
    // 残機の状態
    private XorCounter lives = new XorCounter(3);
    
    // OpenGL 以外の描画 API を使っているか
    private boolean softwareDraw = false;
    
    // 残像のために座標を記録するリングバッファのインデックス
    private int trailIndex = 0;
    /**
     * Ring of the last 16 ball positions. -1 marks a slot with no position.
     */
    private int[] trailX = new int[16];
    private int[] trailY = new int[16];
    
    // バリアの出現タイマー
    private int spawnTimer = 0;
    
    // 敵の出現タイマー
    private int targetTimer = 50;
    
    // 操作ヒントを表示するか
    boolean showHint = true;
    
    int combo = 0;
	
	
    // ゲーム開始シーン
    
	/**
	 * ゲームを構築します。
	 * @param context コンテキスト
	 */
	public GameScene(RenderContext context)
	{
		super(context);
		
		// 得点 Drawer の初期化
		this.initLabel(24, -1, 0xFF000000, 2);
		// バリア獲得などメッセージ Drawer の初期化
		this.initMessage(24, 0xFFFF0000, 0xFF000000, 2);
		// 1500 divided by getFrameTime() 13.0 gives 115 ticks after truncation.
		this.setTimeLimit(25 * 60);
		
		// Must follow initLabel, because setupGame calls drawScore.
		this.setupGame();
	}
	
	/**
	 * 毎フレームの更新処理です。
	 * @see net.dalrezo.graphics.Module#update()
	 */
	@Override
	public void update()
	{
		this.advance();
	}
	
	/**
	 * 毎フレームの描画処理です。
	 * @see net.dalrezo.graphics.Module#render()
	 */
	@Override
	public void render()
	{
		this.drawPlayfield();
		this.drawScore(468, 286);
		this.drawHint();
		this.drawMessage(this.getHeight() / 2);
		this.drawCountdown(0xc8);
	}
	
	/**
	 * 1フレームの時間 (ミリ秒) を返します。
	 * @return フレーム時間
	 */
	@Override
	public float getFrameTime()
	{
		return 13.0f;
	}
	
	/**
	 * 次のフェイズを設定し、状態フラグをリセットします。
	 * @param next フェイズ
	 */
	public void setPhase(int next)
	{
		// ゲーム内状態を設定する
		this.phase = next;
		// 経過時間をリセットする
		this.phaseTicks = 0;
	}
	
	
	
	/**
	 * X座標を変換します。
	 * @param x フィールド上のX座標
	 * @return 画面上のX座標
	 */
	public float toScreenX(int x)
	{
		return x * 480f / 8192f;
	}
	
	/**
	 * Y座標を変換します。
	 * @param y フィールド上のY座標
	 * @return 画面上のY座標
	 */
	public float toScreenY(int y)
	{
		return y * 320f / 8192f;
	}
	
	/**
	 * 内部的に必要になる初期化を実行します。
	 * @see BaseScene#setupGame()
	 */
	@Override
	protected void setupGame()
	{
		super.setupGame();
		
		// 現在選択されているビューから描写方針を判定
		this.softwareDraw = !"opengl".equals(this.getContext().getProperty("drawapi"));
		
		// 敵を定義
		this.targets = new ArrayList<>();
		// Fixed pool of 64. A spawn is dropped when all of them are active.
		for (int k = 0; k < 64; k++)
		{
			// 追加
			this.targets.add(new Target(this));
		}
		
		// ボールを初期位置に戻す
		this.resetBall();
		
		// リングバッファを初期化
		for (int i = 0; i < 16; i++)
		{
			this.trailX[i] = -1;
			this.trailY[i] = -1;
		}
		// リングバッファの論理インデックスを初期化
		this.trailIndex = 0;
		
		// 入力の解放待ちに切り替える
		this.setPhase(2);
		
		// バリアの初期化
		this.barrier = new Barrier(this);
		
		RenderContext context = this.getContext();
		context.onResize(-27, 25);
		
		// Needs labelText, which initLabel created in the constructor.
		this.drawScore(context.getRenderer().getHeight(), 120);
		
		// Tick を開始
		this.setState(0);
	}
	
	
	
	/**
	 * ゲームの更新処理です。
	 * 
	 * @see BaseScene#updateAll()
	 */
	@Override
	protected void updateAll()
	{
		super.updateAll();
		
		Actor.updateAll(this.targets);
		
		// バリアも更新する
		if(this.barrier.isActive())
		{
			this.barrier.update();
		}
	}
	
	/**
	 * タイマー処理を行います。
	 * 
	 * @see BaseScene#tick()
	 */
	@Override
	protected void tick()
	{
		// 現在のゲーム時間
		int ticks = this.getTicks();
		
		// キーの状態をキャッシュ
		boolean entered = this.getCanvas().getAnchor().isPinned() || MathUtil.isBitSet(this.getContext().getFlags().getFlags(), 4);

		// Runs only on the first tick, since advance() increments before dispatching.
		if(ticks == 1)
		{
			this.getSoundPlayer().playMusic(0);
		}

		// Short-circuit: the fire countdown stops once the phase is 5.
		if(this.isPlaying() && this.targetTimer-- <= 0)
		{
			int speed = this.calcTargetSpeed(ticks);
			
			// At tick 1 with both random terms 0, speed is 15 and the gap is (2000 + 500) * 2 / 15
			// = 333 ticks. Later ticks widen the random divisor and raise speed, so gaps shrink.
			this.targetTimer = ((2000000 / (MathUtil.randomBelow(ticks + 1) + 1000)) + 500) * 2 / speed;
			
			Target inactive = (Target)Actor.findInactive(this.targets);
			
			if(inactive != null)
			{
				inactive.spawn(speed);
			}
		}
		
		// 全ての Actor を更新する
		Actor.updateAll(this.targets);
		
		// バリアを更新、残機が3でない場合は出現、バリアは複数出現しない仕様です
		if(this.getLives() < 3 && !this.barrier.isActive() && --this.spawnTimer < 0)
		{
			// spawnTimer is only decremented while lives are below 3 and no barrier is active.
			// Only one barrier exists.
			this.barrier.launch(50);
			// バリアの発射音を鳴らす
			this.getSoundPlayer().playSound(5);
		}
		if(this.barrier.isActive())
		{
			this.barrier.update();
		}
		
		// 今回のフレームの軌跡をクリア
		this.trailX[this.trailIndex] = -1;
		// Cleared every tick, so ticks outside flight leave gaps in the trail.
		this.trailY[this.trailIndex] = -1;
		
		// フェイズ毎のメインループ
		switch (this.phase)
		{
			case 0:
				// 入力が有効。パワーを増やす。
				if(entered)
				{
					// +6 per tick, capped at 256. Full charge takes 43 ticks.
					this.power = Math.min(this.power + 6, 256);
				}
				// 入力が解除された
				else if(this.power != 0)
				{
					// 発射フェイズに移行する
					this.setPhase(1);
					// 角度ごと力で発射する
					this.ballSpeedX = 224;
					// Release always requires power > 0. At power 256, speed Y is (-768 - 16) * 7
					// / 8 = -686 (upward).
					this.ballSpeedY = ((-this.power * 3 - 16) * 7 / 8);
					// 効果音を鳴らす
					this.getSoundPlayer().playSound(0);
				}
			break;
			
			case 1:
				// 発射されたボール用に軌跡を記録
				this.trailX[this.trailIndex] = this.ballX;
				this.trailY[this.trailIndex] = this.ballY;
				// Moves by half the speed, then gravity adds 7 to speed Y afterwards.
				this.ballX += (this.ballSpeedX / 2);
				this.ballY += (this.ballSpeedY / 2);
				this.ballSpeedY += 7;
				
				// 飛行ロジック
				if(this.barrier.isActive())
				{
					// Hit when the distance is under 512 + 512 = 1024 units.
					this.barrier.tryHit(this.ballX, this.ballY, 512);
				}
				
				ArrayList list = this.targets;
				Target target;
				int size = list.size();
				for(int w = 0; w < size; w++)
				{
					target = (Target)list.get(w);
					if(!target.isActive()) continue;
					// 当たり判定を行う
					if(target.tryHit(this.ballX, this.ballY, 512, 1) == true)
					{
						// The first hit resets the ball and ends the scan. Other targets fall only
						// to chain explosions.
						this.resetBall();
						break;
					}
				}
				
				// ボールが画面外に出たかを検証する。
				if (this.ballX > 8704 || this.ballY > 8704 || this.ballY < -512)
				{
					// There is no left-edge check; speed X is only ever 224 or 0.
					this.resetBall();
				}
			break;
				
			case 2:
				// 開始直後 (50 tick 以内) は入力が続く間そのまま待機する
				if(entered && ticks <= 50)
				{
					// For the first 50 ticks, input still held keeps the phase at 2 so charging
					// does not start. After tick 50 it moves on anyway.
					break;
				}
				// 入力待ちに戻る
				this.setPhase(0);
			break;
				
			case 5:
				// 100 tick 後に終了状態へ移行する
				if(this.phaseTicks == 100)
				{
					// Counted from setPhase(5). State 1 dispatches updateAll, so tick() stops
					// running.
					this.setState(1);
				}
			break;
		}
		
		// フレーム処理を完了
		this.phaseTicks++;
		
		// 次に命令する引き継ぎインデックス
		this.trailIndex = (this.trailIndex + 1) % 16;
	}
	
	/**
	 * 経過時間から敵の速度を計算します。
	 * @param current 経過時間
	 * @return 敵の速度
	 */
	private int calcTargetSpeed(int current)
	{
		// At tick 3000 this is randomBelow(21) + 7 + 15, i.e. 22 or more.
		return MathUtil.randomBelow((current / 150) + 1) + (current / 400) + 15;
	}
	
	/**
	 * ボールを初期位置に戻します。
	 */
	private void resetBall()
	{
		// 初期化と同様の場所に戻す
		this.ballX = 500;
		// 6868.
		this.ballY = 8868 - 2000;
		// 速度が無い場合に戻す
		this.ballSpeedX = 0;
		this.ballSpeedY = 0;
		// パワーリセット
		this.power = 0;
		// フェイズより強制変更
		this.setPhase(0);
	}
	
	/**
	 * ゲームが動作中か否かを判定します。
	 * @return ゲームオーバーでなければ true
	 */
	public boolean isPlaying()
	{
		// ゲームオーバーフェイズでなければ動作中と答える
		return this.phase != 5;
	}
	
	
	/**
	 * プレイフィールドを描画します。
	 */
	private void drawPlayfield()
	{
		float py;
		int x;
		Widget canvas = this.getCanvas();
		
		// 0x1C00 = 7168 field units, 280 px.
		py = this.toScreenY(0x1C00);
		
		// 背景を描画
		canvas.drawImage(5, 0, 0, 0, 0);
		
		// 山を描画
		for(int k = 0; k <= this.getLives(); k++)
		{
			// 一番近い山から描画処理
			x = (int)this.toScreenX(this.mountainX(k));
			// The loop draws lives + 1 mountains; k = 0 always draws with its own image.
			if(k == 0)
			{
				x -= 16;
				canvas.drawImage(7, x, py, 0.5f, 1);
			}
			else
			{
				x -= 10;
				canvas.drawImage(9, x, py, 0.5f, 1);
			}
		}
		
		// すべての敵を描画
		Actor.drawAll(this.targets);
		
		// バリアの描画
		if(this.barrier.isActive())
		{
			this.barrier.draw();
		}
		
		// ボールの残像を描画する。OpenGL 以外では描く数を減らす
		int start = this.softwareDraw ? 2 : 0;
		int move = this.softwareDraw ? 6 : 2;
		for(int l = 15; l >= start; l -= move)
		{
			// 記録のある残像部分を描画、最終値から取得
			if(this.trailX[(this.trailIndex + 16 - 1 - l ) % 16] >= 0)
			{
				float px = this.toScreenX(this.trailX[(this.trailIndex + 16 - 1 - l) % 16]);
				py = this.toScreenY(this.trailY[(this.trailIndex + 16 - 1 - l) % 16]);
				// 古い残像ほど大きく描く
				float scale = 1.0f + l * 0.15f;
				// 濃さ
				float alpha = (16 - l) * 0.5f / 16;
				// 描画色指定
				canvas.setColor(Widget.packArgb(MathUtil.clamp((int)(alpha * 255), 0, 255), 255, MathUtil.clamp((int)(((l + 1) / 8.0f) * 255), 0, 255), MathUtil.clamp((int)(((l + 1) / 8.0f - 0.5f) * 255), 0, 255)));
				// 位置・拡大率を指定して描画
				canvas.drawScaledImage(4, px, py, 0.5f, 0.5f, scale, scale);
			}
		}
		// 描画設定を初期化する
		canvas.reset();
		
		switch (this.phase)
		{
			case 0:
				// Fades in at 4 per tick and is fully opaque after 64 ticks.
				int alpha = Math.min(0xff, this.phaseTicks * 4);
				canvas.setColor(alpha << 24 | 0xffffff);
				canvas.drawImage(1, this.toScreenX(this.ballX), this.toScreenY(this.ballY), 0.5f, 0.5f);
				canvas.reset();
			break;
				
			case 1:
				// 実際にプレイヤーが操作するスプライトを描画
				canvas.drawImage(1, this.toScreenX(this.ballX), this.toScreenY(this.ballY), 0.5f, 0.5f);
			break;
		}
		
		// チャージ状態の描画
		// パワーの描画
		canvas.setColor(0xFF000000);
		canvas.drawRect(8, 290, 460 + 4, 16 + 4);
		if(this.power > 0 && this.isPlaying() == true)
		{
			// 目盛りを描画
			canvas.setColor(0xFFFFB000);
			// Maps power 0..256 onto 0..460 px; 128 gives 230.
			canvas.drawRect(10, 292, (this.power * 460) / 256, 16);
			
		}
		canvas.reset();
	}
	
	private void drawHint()
	{
		Widget canvas = getCanvas();
		if(this.isPlaying() && this.showHint)
		{
			canvas.drawImage(8, 128 + 344, 302, 1, 1);
		}
	}
	
	
	/**
	 * 残機の山を描く X 座標を返します。
	 * @param pos 山の番号
	 * @return フィールド上のX座標
	 */
	int mountainX(int pos)
	{
		// 0 → 768, 1 → 1280, 3 → 1792. Target uses this value at the current lives as the ground
		// line.
		return ((pos <= 0) ? 768 : ((pos - 1) * 256) + 1280);
	}
	
	/**
	 * フィールド座標でスプライトを描画します。
	 * @param canvas 描画先
	 * @param drawId 描画リソース
	 * @param px フィールド上のX座標
	 * @param py フィールド上のY座標
	 */
	public void drawSprite(Widget canvas, int drawId, int px, int py)
	{
		canvas.drawImage(drawId, this.toScreenX(px), this.toScreenY(py), 0.5f, 0.5f);
	}
	
	
	
	public void onMiss()
	{
		this.getSoundPlayer().playSound(4);
		
		// A miss at 0 lives sets lives to -1 and enters phase 5. Later misses only play the sound.
		if(this.getLives() <= 0)
		{
			// 既にゲームオーバーの場合は何もしない
			if(this.isPlaying())
			{
				// 残り人数を減らす
				this.setLives(this.getLives() - 1);
				// ゲームオーバーとする
				this.setPhase(5);
			}
			return;
		}
		
		this.showMessage("MISS!!", 40 * 5);
		
		// バリア出現タイマーを初期化
		if(this.getLives() == 3)
		{
			// Armed only when dropping from 3, so the barrier countdown starts once lives fall
			// below the maximum.
			this.resetSpawnTimer();
		}
		// 残機を減らす
		this.setLives(this.getLives() - 1);
	}
	
	public void resetSpawnTimer()
	{
		this.spawnTimer = MathUtil.randomInRange(300, 1500);
	}
	

	public void setLives(int lives)
	{
		this.lives.setValue(lives);
	}
	
	public int getLives()
	{
		return this.lives.getValue();
	}
}
