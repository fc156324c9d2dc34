package net.dalrezo.android.appbase;

import java.util.ArrayList;

/**
 * The application's levels. clear and add stage a new list; commit publishes it, so readers on
 * the game thread never see a half-built list.
 */
public class LevelStore {
	private ArrayList<Level> pending = new ArrayList<Level>();
	private volatile ArrayList<Level> levels = new ArrayList<Level>();

	public void clear() {
		pending = new ArrayList<Level>();
	}

	public void add(Level level) {
		pending.add(level);
	}

	public void commit() {
		levels = new ArrayList<Level>(pending);
	}

	/**
	 * @return the level with the given id, or null.
	 */
	public Level get(int id) {
		for (Level level : levels) {
			if (level.getId() == id) return level;
		}
		return null;
	}

	/**
	 * @return the level at the given position, or null when out of range.
	 */
	public Level getLevel(int index) {
		ArrayList<Level> list = levels;
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	/**
	 * @return the first level, or null when there is none.
	 */
	public Level getDefaultLevel() {
		return getLevel(0);
	}
}
