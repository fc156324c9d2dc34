/*
 * Keeps a recent-scores list and a high-scores list for one level and persists both in a
 * properties file named after the level id. load fills the lists from the file, keeping only
 * records whose stored hash equals the one LevelRecord recomputes. save writes them back through
 * PropertiesWriter and AnnounceUtils.writeFile. addScore maintains order and the length caps
 * supplied by the host.
 */
package net.dalrezo.android.appbase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import net.dalrezo.android.appbase.announce.AnnounceUtils;

public class LevelScoreStore {

	public static final String TAG = LevelScoreStore.class.getSimpleName();

	/**
	 * Newest first, at most getRecentScoreCount entries.
	 */
	private ArrayList recentScores = new ArrayList();
	/**
	 * Sorted by score, highest first; a new record goes after any equal scores, so earlier ties
	 * stay ahead.
	 */
	private ArrayList highScores = new ArrayList();

	int levelId;
	AppBase host;

	public LevelScoreStore(AppBase host, int levelId) {
		this.host = host;
		this.levelId = levelId;
	}

	public ArrayList getRecentScores() {
		return recentScores;
	}

	protected File getFile() {
		File dir = host.getContext().getDir("levelScores", 0);
		// E.g. level 3 is stored as "3.properties".
		return new File(dir, String.format("%d.properties", levelId));
	}

	public void load() {
		File scoreFile = getFile();
		// A missing file leaves both lists as they are.
		if (scoreFile.exists()) {
			FileInputStream stream = null;
			try {
				Properties properties = new Properties();
				stream = new FileInputStream(scoreFile);
				properties.load(stream);
				loadScores(properties, recentScores, "recentScore");
				loadScores(properties, highScores, "highScore");
			} catch (Exception e) {
				// A failure, such as a missing key, is printed. The list being read may then be
				// partly filled, and a later list is not read.
				e.printStackTrace();
			} finally {
				// Closed on success and on a failed load alike.
				try {
					if (stream != null) stream.close();
				} catch (IOException e2) {
				}
			}
		}
	}

	/**
	 * Clears the list, then reads "<base>.num" and, for each i, "<base>.<i>.score", ".time" and
	 * ".hash", e.g. "recentScore.0.score".
	 */
	private void loadScores(Properties properties, ArrayList list, String baseKey) {
		list.clear();
		int num = Integer.parseInt(properties.getProperty(baseKey + ".num"));
		for (int i = 0; i < num; i++) {
			int score = Integer.parseInt(properties.getProperty(baseKey + "." + i + ".score"));
			long timestamp = Long.parseLong(properties.getProperty(baseKey + "." + i + ".time"));
			long hash = Long.parseLong(properties.getProperty(baseKey + "." + i + ".hash"));
			LevelRecord record = new LevelRecord(this, score, timestamp);
			// A record whose stored hash disagrees with the recomputed one is skipped and logged.
			if (record.getHash() == hash) {
				list.add(record);
			} else {
				host.logDebug(TAG, "score hash doesn't match: " + baseKey + i);
			}
		}
	}

	/**
	 * Builds the whole file in memory, with version key 1, then hands it to writeFile; errors are
	 * printed, not thrown.
	 */
	public void save() {
		File scoreFile = getFile();

		Properties properties = new Properties();
		try {
			properties.setProperty("levelScoresVersion", Integer.toString(1));
			saveScores(properties, recentScores, "recentScore");
			saveScores(properties, highScores, "highScore");

			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			PropertiesWriter.writeProperties(properties, outStream);
			outStream.close();
			AnnounceUtils.writeFile(scoreFile, outStream.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void saveScores(Properties properties, ArrayList list, String baseKey) {
		int num = list.size();
		properties.setProperty(baseKey + ".num", Integer.toString(num));
		
		for (int i = 0; i < num; i++) {
			LevelRecord record = (LevelRecord) list.get(i);
			properties.setProperty(baseKey + "." + i + ".score", Integer.toString(record.getScore()));
			properties.setProperty(baseKey + "." + i + ".time", Long.toString(record.timestamp));
			properties.setProperty(baseKey + "." + i + ".hash", Long.toString(record.getHash()));
		}
	}

	public void addScore(LevelRecord record) {
		// Newest first. The list is capped at getRecentScoreCount entries.
		recentScores.add(0, record);
		if (recentScores.size() > host.getRecentScoreCount()) {
			recentScores.remove(recentScores.size() - 1);
		}

		int size = highScores.size();
		int i = 0;
		// Finds the first index with a strictly lower score. E.g. with [90, 70, 70] and a new 70,
		// i is 3; with a cap of 3, 3 is not under the cap, so the record is not kept.
		while (i < size) {
			if (((LevelRecord) highScores.get(i)).getScore() < record.getScore()) {
				break;
			}
			i++;
		}
		// A record is inserted only at a position under getHighScoreCount, and the list is trimmed back
		// to that length.
		if (i < host.getHighScoreCount()) {
			highScores.add(i, record);
			// One removal is enough, since the list was at most the cap before this single insert.
			if (size + 1 > host.getHighScoreCount()) {
				highScores.remove(highScores.size() - 1);
			}
		}
	}
}
