/*
 * Exercises LevelScoreStore for level 4 through the AppBase of a launched game. Records are added
 * in order with timestamps 1, 2 and so on, saved to the store's properties file, and read back
 * either through load or as raw Properties. The checks cover the order and length of the recent
 * and high lists and a score edited on disk. They also check that PropertiesWriter's output reads
 * back through Properties.load unchanged.
 */
package net.dalrezo.android.appbase;

import static org.junit.Assert.*;


import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.arcade.StartTest;

/** Score lists of one level, through the launched game's AppBase (3 recent, 5 high entries). */
@RunWith(RobolectricTestRunner.class)
public class LevelScoreStoreTest {
	AppBase host;

	@Before
	public void launch() {
		host = StartTest.launch().getAppConfig();
	}

	/** A store of level 4 with the counts added in order, at timestamps 1, 2, ... */
	LevelScoreStore store(int... counts) {
		LevelScoreStore s = new LevelScoreStore(host, 4);
		for (int i = 0; i < counts.length; i++) s.addScore(new LevelRecord(s, counts[i], i + 1));
		return s;
	}

	static Properties saved(LevelScoreStore s) throws Exception {
		// Saving first means the Properties returned are exactly what the next load reads from
		// getFile().
		s.save();
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(s.getFile())) {
			p.load(in);
		}
		return p;
	}

	static List<Integer> counts(ArrayList records) {
		List<Integer> out = new ArrayList<>();
		for (Object r : records) out.add(((LevelRecord) r).getScore());
		return out;
	}

	@Test
	public void recentListIsNewestFirstAndCappedAtThree() {
		assertEquals(Arrays.asList(40, 30, 20), counts(store(10, 20, 30, 40).getRecentScores()));
	}

	@Test
	public void highListIsDescendingOlderFirstOnTiesAndCutToFive() throws Exception {
		// The seven scores have times 1 to 7; sorted high to low, the two 50s keep time order 2
		// then 4, and 10 and 5 fall past fifth place.
		Properties p = saved(store(20, 50, 30, 50, 10, 40, 5));
		assertEquals("5", p.getProperty("highScore.num"));
		String[] want = { "50@2", "50@4", "40@6", "30@3", "20@1" };
		for (int i = 0; i < want.length; i++)
			assertEquals(want[i], p.getProperty("highScore." + i + ".score") + "@" + p.getProperty("highScore." + i + ".time"));
	}

	@Test
	public void loadDropsATamperedScoreAndKeepsTheRest() throws Exception {
		LevelScoreStore s = store(10, 20);
		Properties p = saved(s);
		// Only the newest recent score is changed on disk, so load drops that record, the 20, and
		// keeps the 10; the high list, not edited, still holds both.
		p.setProperty("recentScore.0.score", "999");
		try (OutputStream out = new FileOutputStream(s.getFile())) {
			p.store(out, null);
		}
		LevelScoreStore loaded = new LevelScoreStore(host, 4);
		loaded.load();
		assertEquals(Arrays.asList(10), counts(loaded.getRecentScores()));
		Properties again = saved(loaded);
		assertEquals("20", again.getProperty("highScore.0.score"));
		assertEquals("10", again.getProperty("highScore.1.score"));
	}

	@Test
	public void writtenPropertiesReadBackUnchanged() throws Exception {
		Properties p = new Properties();
		// The keys and values mix leading spaces, separators, comment marks, backslashes, control
		// characters and non-ASCII text with a surrogate pair, each of which must be escaped to
		// read back equal.
		p.setProperty(" #k = a:b!", " v\\w\nx\ty\rz =:#! é日本\uD83D\uDE00 ");
		p.setProperty("!k", "#v");
		p.setProperty("#k\t\n", "");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PropertiesWriter.writeProperties(p, out);
		Properties back = new Properties();
		back.load(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(p, back);
	}
}
