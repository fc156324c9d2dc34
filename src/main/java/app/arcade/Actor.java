package app.arcade;

import java.util.ArrayList;

/**
 * オブジェクトの状態管理を効率的に行うテンプレートを提供するクラスです。
 * 事前に宣言された固定容量のリスト内でオブジェクトの有効・無効状態を管理します。
 * メモリ確保を避け、リスト全体のループ処理を容易にします。
 * 
 * <pre>
 * // アクターの使用例
 * // 1. サブクラスで Actor を継承します
 * class Enemy extends Actor {
 *   void update()
 *   {
 *     // 状態更新処理
 *   }
 *   
 *   void draw()
 *   {
 *     // 描画処理
 *   }
 * }
 * 
 * // 2. 管理リストを用意し、インスタンスを一括生成します
 * ArrayList<Enemy> enemies = new ArrayList<>();
 * for (int i = 0; i < 64; i++) {
 * &nbsp;&nbsp;enemies.add(new Enemy());
 * }
 * 
 * // 3. 有効なオブジェクトを検索して設定します
 * Actor inactive = Actor.findInactive(enemies);
 * if (inactive != null) {
 *   inactive.activate();
 * }
 * 
 * // 4. メインループで一括処理を実行
 * Actor.updateAll(enemies);
 * Actor.drawAll(enemies);
 * </pre>
 */
public abstract class Actor
{
	

	/** アクティブ状態 */
	private boolean active = false;
	
	/**
	 * 毎フレーム呼び出される更新処理のテンプレートです。
	 * サブクラスで必要な処理を継承してください。
	 */
	public void update()
	{
		
	}
	
	/**
	 * 毎フレーム呼び出される描画処理のテンプレートです。
	 * サブクラスで必要な処理を継承してください。
	 */
	public void draw()
	{
		
	}
	
	/**
	 * 管理リストの中で無効状態にあるインスタンスを検索し、先頭のオブジェクトを返します。
	 * 空きインスタンスを取得する場合の共通ルーチンです。
	 * 
	 * @param list 検索対象の Actor リスト
	 * @return 見つかった Actor、見つからない場合は null
	 */
	public static Actor findInactive(ArrayList list)
	{
		// Size is read once, so entries added during the scan are not visited. The first inactive
		// entry in list order is returned, so earlier slots are reused first. Returns null for an
		// empty or fully active list.
		int listSize = list.size();
		Actor actor;
		for(int k = 0; k < listSize; k++)
		{
			// Every element must be an Actor, or the cast throws.
			actor = (Actor)list.get(k);
			if(!actor.active)
			{
				return actor;
			}
		}
		return null;
	}
	
	/**
	 * リスト内の全アクターの更新処理を実行します。
	 * 
	 * @param list 対象の Actor リスト
	 */
	public static void updateAll(ArrayList list)
	{
		int listSize = list.size();
		Actor actor;
		for(int k = 0; k < listSize; k++)
		{
			actor = (Actor)list.get(k);
			// The flag is checked per entry, so an actor deactivated earlier in the same pass is
			// skipped for the rest of it.
			if(actor.active)
			{
				actor.update();
			}
		}
	}
	
	/**
	 * リスト内の全アクターの描画処理を実行します。
	 * 
	 * @param list 対象の Actor リスト
	 */
	public static void drawAll(ArrayList list)
	{
		int listSize = list.size();
		Actor actor;
		for(int k = 0; k < listSize; k++)
		{
			actor = (Actor)list.get(k);
			// Inactive entries keep their old fields but are never drawn.
			if(actor.active)
			{
				actor.draw();
			}
		}
	}
	
	/**
	 * アクティブ状態に変更します。
	 * サブクラス内でのみ呼び出し可能です。
	 */
	protected void activate()
	{
		this.active = true;
	}
	
	/**
	 * 無効状態に変更します。
	 */
	public void deactivate()
	{
		this.active = false;
	}
	
	/**
	 * 現在のアクティブ状態を取得します。
	 * 
	 * @return アクティブならばtrue
	 */
	public final boolean isActive()
	{
		return this.active;
	}
}
