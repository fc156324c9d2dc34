/*
 * Checks GameScene's rules tick by tick by calling update() directly instead of running a frame
 * loop, with a pinned Anchor standing for held input. Private fields such as target positions and
 * message state are read or written through reflection. Targets are taken from the scene's own
 * pool and parked at chosen coordinates, so distances can be set exactly. Each test works on the
 * fresh scene made in launch, and scores and phases carry over from one check to the next, so the
 * order of steps inside a test matters.
 */
package app.arcade;

import static org.junit.Assert.*;


import java.lang.reflect.Field;
import java.util.ArrayList;

import net.dalrezo.graphics.Anchor;
import net.dalrezo.graphics.RenderContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules GameScene, Target, Barrier and Actor rest on, one tick per scene.update(). */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	RenderContext context;
	Anchor input = new Anchor();
	GameScene scene;

	@Before
	public void launch() {
		MainActivity activity = StartTest.launch();
		context = activity.getAppConfig().getRenderer();
		// Pinning this anchor is how the tests hold input down, so it is set on the renderer
		// before any scene is built.
		context.setAnchor(input);
		scene = new GameScene(context);
	}

	static void run(GameScene s, int ticks) {
		for (int i = 0; i < ticks; i++) s.update();
	}

	/**
	 * Reads a field declared on c, which may be a superclass of o's runtime class, such as
	 * BaseScene for a GameScene; getDeclaredField does not search superclasses.
	 */
	static Object get(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Takes the next pooled target and puts it at rest (speed 0) at x, y. */
	Target place(int x, int y) throws Exception {
		Target t = (Target) Actor.findInactive(scene.targets);
		t.spawn(0);
		Field fx = Target.class.getDeclaredField("x"), fy = Target.class.getDeclaredField("y");
		fx.setAccessible(true);
		fy.setAccessible(true);
		fx.setInt(t, x);
		fy.setInt(t, y);
		return t;
	}

	@Test
	public void startWaitsForReleaseThenChargesAndLaunches() {
		assertEquals(2, scene.phase);
		run(scene, 2);
		assertEquals("2 -> 0 without input; no launch without power", 0, scene.phase);

		// With input pinned before the scene is built, phase 2 lasts exactly 50 ticks and only
		// then gives way to phase 0.
		input.setPinned(true);
		GameScene held = new GameScene(context);
		for (int t = 1; t <= 50; t++) {
			held.update();
			assertEquals("held at tick " + t, 2, held.phase);
		}
		held.update();
		assertEquals("after tick 50 held input no longer waits", 0, held.phase);
		// Power grows by 6 each tick in phase 0, so 42 ticks give 252; 5 more ticks would reach
		// 282 but stop at 256.
		run(held, 42);
		assertEquals(252, held.power);
		run(held, 5);
		assertEquals("charge caps at 256", 256, held.power);

		run(scene, 2);
		assertEquals(12, scene.power);
		// Releasing at power 12 launches the ball: (-36 - 16) * 7 = -364, and -364 / 8 truncates
		// toward zero to -45.
		input.setPinned(false);
		scene.update();
		assertEquals(1, scene.phase);
		assertEquals(224, scene.ballSpeedX);
		assertEquals("(-12*3 - 16) * 7 / 8", -45, scene.ballSpeedY);
	}

	@Test
	public void ballHitScoresTenAndChainsOnceAtTimer20WithinRange() throws Exception {
		// Three resting targets are placed: one on the ball's row, one 1535 to the right and one
		// 1536 below, on either side of the chaining range.
		place(4000, 4000);
		place(4000 + 1535, 4000);
		place(4000, 4000 + 1536);
		scene.setPhase(1);
		scene.ballX = 4000 - 1024;
		scene.ballY = 4000;
		scene.update();
		assertEquals("distance 1024 is no hit", 0, scene.getScore());
		scene.ballX = 4000 - 1023;
		scene.ballY = 4000;
		// Zeroing ballSpeedY keeps the ball on the target's row during this tick.
		scene.ballSpeedY = 0;
		scene.update();
		assertEquals("direct hit", 10, scene.getScore());
		assertEquals("hit resets the ball", 0, scene.phase);
		assertEquals(500, scene.ballX);

		// The chain fires on the 20th tick after the hit, so nothing changes at 19 ticks, and the
		// 1535 neighbour then adds 20, taking 10 to 30.
		run(scene, 19);
		assertEquals(10, scene.getScore());
		scene.update();
		assertEquals("only the neighbour under 1536 is chained, with power 2", 30, scene.getScore());

		Target strong = place(7000, 7000);
		place(7100, 7000);
		// The direct hit at power 10 adds 100, taking 30 to 130; its neighbour 100 away is chained
		// twenty ticks later for another 100.
		assertTrue(strong.tryHit(7000, 7000, 0, 10));
		assertEquals(130, scene.getScore());
		run(scene, 20);
		assertEquals("chain power is capped at 10", 230, scene.getScore());
	}

	@Test
	public void landingCostsALifeAndTheMissAtZeroLivesEndsTheGame() throws Exception {
		for (int lives = 3; lives > 0; lives--) {
			// A resting target at mountainX(lives) + 255 lands within one update, costs a life and
			// sets the message timer to the current tick plus 200.
			place(scene.mountainX(lives) + 255, 4000);
			scene.update();
			assertEquals(lives - 1, scene.getLives());
			assertEquals("MISS shown for 200 ticks", scene.getTicks() + 200, get(scene, BaseScene.class, "messageTimer"));
		}
		Object message = get(scene, BaseScene.class, "messageText");
		assertEquals("MISS!!", get(message, message.getClass(), "text"));
		assertEquals(0, scene.phase);

		// With no lives left, the same landing ends the game: phase 5, then state 1 after 100 more
		// ticks, and from then on update no longer advances phaseTicks.
		place(scene.mountainX(0) + 255, 4000);
		scene.update();
		assertEquals(5, scene.phase);
		run(scene, 99);
		assertEquals(0, scene.getState());
		scene.update();
		assertEquals("state 1 100 ticks after phase 5", 1, scene.getState());
		int phaseTicks = scene.phaseTicks;
		scene.update();
		assertEquals("tick() no longer runs", phaseTicks, scene.phaseTicks);
	}

	@Test
	public void barrierSpawnsOnlyBelowThreeLivesAndGivesSevenAndALifeBack() throws Exception {
		// The barrier is private to GameScene, so it is read through reflection.
		Barrier barrier = (Barrier) get(scene, GameScene.class, "barrier");
		scene.update();
		assertFalse("no barrier at 3 lives", barrier.isActive());
		scene.setLives(2);
		scene.update();
		assertTrue(barrier.isActive());
		// At 2 lives, a hit 25 left of 8704 at the barrier's own y scores 7 and restores the third
		// life.
		assertTrue(barrier.tryHit(8704 - 25, (Integer) get(barrier, Barrier.class, "y"), 512));
		assertEquals(7, scene.getScore());
		assertEquals(3, scene.getLives());

		// launch(50) reactivates the barrier so the same rule can be checked again at 3 lives.
		barrier.launch(50);
		assertTrue(barrier.tryHit(8704, (Integer) get(barrier, Barrier.class, "y"), 512));
		assertEquals("+7 at 3 lives too", 14, scene.getScore());
		assertEquals("no fourth life", 3, scene.getLives());
		assertFalse(barrier.isActive());
	}

	@Test
	public void poolReusesTheFirstInactiveActor() {
		// findInactive scans the pool in index order: with every target spawned it returns null,
		// and after indices 5 and 2 are freed it returns 2.
		ArrayList pool = scene.targets;
		assertSame(pool.get(0), Actor.findInactive(pool));
		for (Object t : pool) ((Target) t).spawn(0);
		assertNull(Actor.findInactive(pool));
		((Actor) pool.get(5)).deactivate();
		((Actor) pool.get(2)).deactivate();
		assertSame(pool.get(2), Actor.findInactive(pool));
	}
}
