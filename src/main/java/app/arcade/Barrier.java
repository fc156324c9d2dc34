/*
 * A single bonus object that GameScene launches from the right edge while lives are below 3, then
 * updates, draws and hit-tests while active. State 0 drifts left; a ball hit awards 7 points and,
 * below 3 lives, adds a life and switches to state 1, which shows the bonus text in place for 200
 * ticks. Barrier removes itself only through destroy, which also rearms the scene's spawn timer.
 */
package app.arcade;

import net.dalrezo.graphics.MathUtil;
import net.dalrezo.graphics.TextDrawer;
import net.dalrezo.graphics.Widget;

public class Barrier extends Actor
{
	private int state;
	private int x, y, speed, timer;
	private TextDrawer text;
	private GameScene scene = null;
	
	public Barrier(GameScene scene)
	{
		this.scene = scene;
		this.text = this.scene.getContext().createTextDrawer(this.scene.getCanvas());
	}

	public void setState(int state)
	{
		this.state = state;
		this.timer = 0;
	}

	@Override
	public void update()
	{
		switch(this.state)
		{
			case 0:
				// Moves half of speed per tick: launched at 50 it covers 25 units, so it leaves
				// the field after 369 ticks.
				this.x -= (this.speed / 2);
				// 画面外に出たとき
				if(this.x < -512)
				{
					this.destroy();
				}
			break;
				
			case 1:
				// テキストを表示し終えたら消滅
				if(this.timer == 200)
				{
					this.destroy();
				}
			break;
		}
		this.timer++;
	}

	@Override
	public void draw()
	{
		Widget canvas = this.scene.getCanvas();
		switch(this.state)
		{
			case 0:
				this.scene.drawSprite(canvas, 6, this.x, this.y);
			break;
				
			case 1:
				this.text.draw(this.scene.toScreenX(this.x), this.scene.toScreenY(this.y), 0.5f, 0.5f);
			break;
		}
	}
	
	public void launch(int speed)
	{
		this.activate();
		// テキスト初期化
		this.text.reset();
		this.text.setTextStyle(0xFFFF0000, 16, 1, 128, 32);
		// 右端から 1024 から 6143 の高さに出現
		this.x = 8704;
		this.y = MathUtil.randomBelow(5120) + (4 * 256);
		this.speed = speed;
		this.setState(0);
	}
	
	public void destroy()
	{
		this.scene.resetSpawnTimer();
		this.deactivate();
	}
	
	/**
	 * Hits when the squared distance is below (range + 512) squared; with range 512 the ball must
	 * come within 1024 units, e.g. dx 600 and dy 800 give 1,000,000 < 1,048,576.
	 */
	public boolean tryHit(int px, int py, int range)
	{
		boolean result = false;
		
		// プレイ中で移動状態の場合のみ判定する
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
			this.scene.getSoundPlayer().playSound(6);
			this.scene.addScore(5 + 2);
			if(this.scene.getLives() < 3)
			{
				StringBuilder builder = this.text.getTextBuffer(true).append("Barriers +").append(1);
				this.text.setText(builder);
				this.scene.setLives(this.scene.getLives() + 1);
				// テキスト表示に切り替える
				this.setState(1);
			}
			else
			{
				// 残機が最大なので消滅させる
				this.destroy();
			}
			result = true;
		}
		
		return result;
	}
}
