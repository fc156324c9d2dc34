/*
 * A pooled enemy that GameScene spawns off the right edge and that drifts left. Reaching the
 * ground line, which moves with the current lives, calls onMiss and leaves fading debris (state
 * 2); a hit from the ball or a blast explodes it (state 1), scoring power × 10 and, after 20
 * ticks, hitting every other moving target nearby with one more power, so chains escalate. Hits
 * also advance the scene's shared combo sound cycle and hide the hint.
 */
package app.arcade;

import java.util.ArrayList;

import net.dalrezo.graphics.MathUtil;
import net.dalrezo.graphics.TextDrawer;
import net.dalrezo.graphics.Widget;

public final class Target extends Actor
{
	private int state;
	
	private int x, y, speed, timer, power;
	
	private GameScene scene = null;
	
	private TextDrawer textLayer;
	
	/**
	 * コンストラクタ
	 * @param scene ゲームシーン
	 */
	public Target(GameScene scene)
	{
		this.scene = scene;
		this.textLayer = this.scene.getContext().createTextDrawer(this.scene.getCanvas());
	}
	
	/**
	 * 敵を出現させます。
	 * @param speed 移動速度
	 */
	public void spawn(int speed)
	{
		// アクティベート
		this.activate();
		this.x = 8704;
		// 1024 から 6143 の範囲に出現する
		this.y = MathUtil.randomBelow(5120) + (4 * 256);
		this.speed = speed;
		this.setState(0);
		this.power = 0;
		
		this.textLayer.reset();
		this.textLayer.setTextStyle(0xFFFF0000, 20, 1, 64, 32);
	}
	
	/**
	 * 内部ステート変更処理です。
	 * @param state
	 */
	public void setState(int state)
	{
		this.state = state;
		this.timer = 0;
	}
	
	/**
	 * @see Actor#update()
	 */
	@Override
	public void update()
	{
		switch (this.state)
		{
			// The ground line is mountainX(lives) + 256: at 0 lives groundX is 768, so landing
			// waits until x < 1024.
			case 0:
				// 平行移動する
				this.x -= (this.speed / 2);
				// 地表に到達したかを判定する
				final int groundX = this.scene.mountainX(this.scene.getLives());
				// The ground follows current lives. At 3 lives groundX is 1792, so landing happens
				// once x < 2048.
				if(this.x < groundX + (256))
				{
					// ゲームが継続中の場合はデスとして扱う
					if(this.scene.isPlaying())
					{
						// 座標を地表に補正する
						this.x = groundX;
						this.setState(2);
						// カーソルがミスしたことを通知
						this.scene.onMiss();
					}
					else
					{
						this.deactivate();
					}
				}
			break;
			
			case 1:
				// The timer advances before the checks, so the blast fires once on the 20th update
				// after the hit and the target is gone after the 81st.
				this.timer++;
				
				if(this.timer == 20)
				{
					// 爆発で周囲の敵を巻き込む
					if(this.scene.isPlaying())
					{
						ArrayList actors = this.scene.targets;
						int listSize = actors.size();
						for(int k = 0; k < listSize; k++)
						{
							final Target another = (Target)actors.get(k);
							if(!another.isActive() || another == this) continue;
							// A radius of 1024 reaches targets within 1536 units; power grows by
							// one per link, capped at 10, so a chain scores 10, 20, 30 and so on
							// up to 100 per target.
							another.tryHit(this.x, this.y, 1024, Math.min(10, this.power + 1));
						}
					}
				}
				
				// 存在時間を越えたので無効にする
				if(this.timer > 80)
				{
					this.deactivate();
				}
			break;
			
			case 2:
				// After game over the timer stops, so the debris stays drawn without expiring.
				if(this.scene.isPlaying())
				{
					this.timer++;
					// 何もしないフレーム
					if(this.timer > 100)
					{
						this.deactivate();
					}
				}
			break;
		}
		
	}
	
	/**
	 * 各種処理に対応した描画を行います。
	 * @see Actor#draw()
	 */
	@Override
	public void draw()
	{
		// 自分の画像を描画
		Widget canvas = this.scene.getCanvas();
		switch (this.state)
		{
			case 0:
				this.scene.drawSprite(canvas, 2, this.x, this.y);
			break;
			
			case 1:
				if(this.timer < 40)
				{
					int alpha = Math.max(0, 0xFF - (this.timer * 7));
					// Alpha falls 7 per tick and the jitter box shrinks from 1000 units at timer 0
					// to 220 at timer 39; the score text keeps drawing until deactivation.
					int range = (((50 - this.timer)) * 40) / 2;
					canvas.setColor(Math.min(0xff, alpha) << 24 | 0xffffff);
					this.scene.drawSprite(canvas, 3, this.x + MathUtil.randomBelow(range) - (range / 2), this.y + MathUtil.randomBelow(range) - (range / 2));
					canvas.reset();
				}
				this.textLayer.draw(this.scene.toScreenX(this.x), this.scene.toScreenY(this.y), 0.5f, 0.5f);
			break;
				
			case 2:
				int alpha = Math.max(0, 0xFF - (this.timer * 2));
				alpha = Math.min(0xff, alpha);
				canvas.setColor(alpha << 24 | 0xffffff);
				for(int k = 0; k < 6; k++)
				{
					this.scene.drawSprite(canvas, 3, this.x + MathUtil.randomInRange(-250, 250), MathUtil.randomBelow((4 * 256) * 7));
				}
				canvas.reset();
			break;
		}
	}
	
	/**
	 * 引数の情報と比較し、当たり判定を行います。
	 * @param px
	 * @param py
	 * @param range
	 * @param power 連鎖の威力
	 * @return 当たった場合は true
	 */
	public boolean tryHit(int px, int py, int range, int power)
	{
		boolean result = false;
		
		// 死んでいる場合は無視
		if(!this.scene.isPlaying() || this.state != 0)
		{
			return result;
		}
		
		// 距離を計測して当たり判定を行う
		if(
				(((this.x - px) * (this.x - px) + (this.y - py) * (this.y - py)) < 
						((range + 512) * (range + 512)))
		)
		{
			// エフェクトを開始させる。
			this.setState(1);
			// この敵が受けた威力を記録する
			this.power = power;
			
			int score = this.power * 10;
			
			StringBuilder builder = this.textLayer.getTextBuffer(true).append("+").append(score);
			this.textLayer.setText(builder);
			
			// 得点登録
			this.scene.addScore(score);
			// バーストエフェクトを再生する
			this.scene.getSoundPlayer().playSound(this.scene.combo + 1);
			// Combo cycles 0, 1, 2, so successive hits rotate through three sound ids.
			this.scene.combo = (this.scene.combo + 1) % 3;
			// ボール操作ヒントを隠す
			this.scene.showHint = false;
			
			result = true;
		}
		return result;
	}
}
