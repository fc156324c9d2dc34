package net.dalrezo.android.appbase;

/**
 * One selectable level (scene), identified by the id of its menu item. The id also numbers its
 * score file and keys its posted scores.
 */
public class Level {
	private final int id;

	public Level(int resId) {
		this.id = resId;
	}

	public int getId() {
		return id;
	}

	public int getNumber() {
		return id;
	}

	public int getKey() {
		return id;
	}

	public String getTitle() {
		return "Level " + id;
	}

	public String getDescription() {
		return "";
	}
}
