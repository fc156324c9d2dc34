/*
 * Launches MainActivity under Robolectric with settings already migrated and the frame loop on the
 * main looper, so game time advances only when a test idles that looper. The other tests reuse
 * these static helpers. A game is started from the launched activity's first level button, its
 * surface callbacks are fired by hand, and its private engine field is returned. Time and input
 * then come from looper idling and dispatched motion events. startGame must be given an activity
 * from launch, since it relies on the menu that launch shows.
 */
package app.arcade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.reflect.Field;
import java.time.Duration;

import net.dalrezo.android.appbase.GameViewController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	MainActivity activity;

	@Before
	public void setUp() {
		activity = launch();
	}

	public static MainActivity launch() {
		Context c = RuntimeEnvironment.getApplication();
		// Settings already migrated, with the frame loop on the main looper (timer API 0).
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString("app_base_version", "10")
				.putString("loaded_prefer_draw_api", "1").putString("timer_api", "0").commit();
		// The preferences are committed before the activity is built, because the activity reads
		// them during its setup.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Reads a private field that must be declared on c itself; getDeclaredField does not search
	 * superclasses.
	 */
	static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void launchShowsTheEntry() {
		ViewGroup title = activity.findViewById(R.id.level_title);
		assertEquals(1, title.getChildCount());
		assertEquals("Level 1", ((Button) title.getChildAt(0)).getText().toString());
	}

	/** Picks the menu entry as a user would; returns the running scene. */
	static GameScene startGame(MainActivity activity) throws Exception {
		ViewGroup title = activity.findViewById(R.id.level_title);
		// The click makes a GameViewController current, and the fake surface holder's registered
		// callbacks are then told the surface was created so the engine starts.
		title.getChildAt(0).performClick();
		GameViewController game = (GameViewController) activity.getCurrentController();
		SurfaceView surface = (SurfaceView) field(game, GameViewController.class, "surfaceView");
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder());
		return (GameScene) field(game, GameViewController.class, "engine");
	}

	static void play(long millis) {
		// idleFor moves the looper's clock forward and runs each message due in that span, so
		// frame callbacks run as they would in that much real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void touch(MainActivity activity, int action) {
		// The event is at 100, 100 with down time and event time 0, and the activity dispatches it
		// like a real touch.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 100, 0));
	}

	@Test
	public void selectingTheEntryRunsGameFrames() throws Exception {
		GameScene scene = startGame(activity);
		assertTrue(activity.getCurrentController() instanceof GameController);
		play(1000);
		// One second of looper time yields more than 50 ticks while the state stays 0.
		assertTrue(scene.getTicks() > 50);
		assertEquals(0, scene.getState());
	}

	@Test
	public void heldThenReleasedTouchFiresAndAHitScores() throws Exception {
		GameScene scene = startGame(activity);
		// The first 100 ms let the start phase pass, so the held touch charges power in phase 0.
		play(100);
		touch(activity, MotionEvent.ACTION_DOWN);
		play(30);
		assertEquals(0, scene.phase);
		assertTrue(scene.power > 0);
		touch(activity, MotionEvent.ACTION_UP);
		// The ball launches within at most 100 ms of the release and moves with negative vertical
		// speed.
		for (int i = 0; i < 10 && scene.phase == 0; i++) play(10);
		assertEquals(1, scene.phase);
		assertTrue(scene.ballSpeedY < 0);
		// A target right where the ball flies next, once it is past the landing line.
		while (scene.ballX < 3000) play(10);
		assertEquals(1, scene.phase);
		// Target 63 is spawned with 15 and moved onto the ball's position, so one of the next
		// frames counts a hit, which also clears showHint.
		Target target = (Target) scene.targets.get(63);
		target.spawn(15);
		Field x = Target.class.getDeclaredField("x"), y = Target.class.getDeclaredField("y");
		x.setAccessible(true);
		y.setAccessible(true);
		x.setInt(target, scene.ballX);
		y.setInt(target, scene.ballY);
		play(20);
		assertTrue(scene.getScore() >= 10);
		assertFalse(scene.showHint);
	}
}
