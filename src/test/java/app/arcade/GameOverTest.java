/*
 * Drives whole games through the launched MainActivity with the StartTest helpers, advancing the
 * main looper in simulated milliseconds rather than calling scene updates directly. The first test
 * lets a game run with no input until the menu controller returns. It then reads the level's score
 * file both raw and through LevelScoreStore, and starts a second game. The second test ends a game
 * with the G key and checks that saveScore opens a posting URL only while a recorded score exists.
 */
package app.arcade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import android.content.Intent;
import android.view.KeyEvent;

import net.dalrezo.android.appbase.GameViewController;
import net.dalrezo.android.appbase.LevelScoreStore;
import net.dalrezo.android.appbase.LevelRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameOverTest {
	@Test
	public void gameOverRecordsTheScoreAndBringsTheMenuBack() throws Exception {
		MainActivity activity = StartTest.launch();
		GameScene scene = StartTest.startGame(activity);
		// No input: the targets land until the lives are gone.
		for (int s = 0; s < 300 && !(activity.getCurrentController() instanceof MenuController); s++)
			StartTest.play(1000);
		// The loop gives up after 300 simulated seconds, so a game that never ends fails here
		// instead of hanging the test.
		assertTrue(activity.getCurrentController() instanceof MenuController);
		// Phase 5 is the phase a scene keeps after its last life is lost, as GameRulesTest also
		// checks.
		assertEquals(5, scene.phase);

		// Level 1's scores are written to 1.properties in the app's levelScores directory, and
		// recentScore.num 1 means exactly one recent entry was stored.
		File file = new File(activity.getDir("levelScores", 0), "1.properties");
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			saved.load(in);
		}
		assertEquals("1", saved.getProperty("recentScore.num"));
		LevelScoreStore store = new LevelScoreStore(activity.getAppConfig(), 1);
		store.load();
		assertEquals(scene.getScore(), ((LevelRecord) store.getRecentScores().get(0)).getScore());

		// Starting again from the menu must build a new GameScene instead of reusing the ended
		// one, and its rising tick count shows its frame loop is running.
		GameScene second = StartTest.startGame(activity);
		assertNotSame(scene, second);
		StartTest.play(500);
		assertTrue(second.getTicks() > 0);
		assertTrue(activity.getCurrentController() instanceof GameController);
	}

	@Test
	public void debugKeyRecordsAndTheScoreCanBePostedAndMessagesShown() throws Exception {
		MainActivity activity = StartTest.launch();
		StartTest.startGame(activity);
		GameViewController game = (GameViewController) activity.getCurrentController();
		// KEYCODE_G ends the game at once, so 10 ms of looper time is enough for the menu to come
		// back.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_G));
		StartTest.play(10);
		assertTrue(activity.getCurrentController() instanceof MenuController);

		// saveScore is called on the controller kept from before the game ended, and the URL it
		// starts carries sc=1, the score recorded for that game.
		game.saveScore();
		Intent post = shadowOf(activity).getNextStartedActivity();
		assertTrue(post.getDataString().contains("cmd/postSc?") && post.getDataString().contains("&sc=1&"));
		game.switchScene(7); // no such level: the default one, and the recorded score is cleared
		assertEquals(1, game.getScene().getId());
		game.saveScore();
		// With the recorded score cleared, saveScore starts no activity, so the next started
		// intent is null.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A message shown through the renderer appears as an alert dialog once the looper has run,
		// with the body as its message.
		activity.getAppConfig().getRenderer().showMessage("Title", "Body");
		StartTest.play(10);
		assertEquals("Body", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
