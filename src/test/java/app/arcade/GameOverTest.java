package app.arcade;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import net.dalrezo.android.appbase.LevelScoreStore;
import net.dalrezo.android.appbase.LevelRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameOverTest {
	@Test
	public void gameOverRecordsTheScoreAndBringsTheMenuBack() throws Exception {
		MainActivity activity = StartTest.launch();
		GameScene scene = StartTest.startGame(activity);
		// No input: the targets land until the lives are gone.
		for (int s = 0; s < 300 && !(activity.getCurrentController() instanceof MenuController); s++)
			StartTest.play(1000);
		assertTrue(activity.getCurrentController() instanceof MenuController);
		assertEquals(5, scene.phase);

		File file = new File(activity.getDir("levelScores", 0), "1.properties");
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			saved.load(in);
		}
		assertEquals("1", saved.getProperty("recentScore.num"));
		LevelScoreStore store = new LevelScoreStore(activity.getAppConfig(), 1);
		store.load();
		assertEquals(scene.getScore(), ((LevelRecord) store.getRecentScores().get(0)).getCount());

		GameScene second = StartTest.startGame(activity);
		assertNotSame(scene, second);
		StartTest.play(500);
		assertTrue(second.getTicks() > 0);
		assertTrue(activity.getCurrentController() instanceof GameController);
	}
}
