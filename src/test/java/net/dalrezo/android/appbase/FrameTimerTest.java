package net.dalrezo.android.appbase;

import static org.junit.Assert.*;

import app.arcade.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameTimerTest {
	int ticks, finishes;
	FrameTimer timer;

	@Test
	public void lateFramesCatchUpInBatchesThatGrowToTheCap() throws Exception {
		timer = new FrameTimer(StartTest.launch().getAppConfig());
		timer.start(new Task() {
			public void onTick() {
				ticks++;
				if (ticks == 1000) timer.reset();
			}

			public void onFinish() {
				finishes++;
			}
		}, 1000000L); // 1 ms: at most 100 ticks a frame (0.1 s), batches grow by 33
		int[] perFrame = new int[5];
		for (int f = 0; f < perFrame.length; f++) {
			int before = ticks;
			timer.tick();
			perFrame[f] = ticks - before;
			Thread.sleep(150); // each frame is late by far more than the cap
		}
		assertEquals(0, perFrame[0]);
		assertEquals(perFrame[1] + 33, perFrame[2]);
		assertEquals(perFrame[2] + 33, perFrame[3]);
		assertEquals(100, perFrame[4]);
		assertEquals(5, finishes);
		// A task that stops the timer ends the batch at once, without onFinish.
		ticks = 1000 - 10;
		timer.tick();
		assertEquals(1000, ticks);
		assertFalse(timer.isRunning());
		assertEquals(5, finishes);
	}

	@Test
	public void frameBeforeTheDeadlineRunsOneTick() throws Exception {
		timer = new FrameTimer(StartTest.launch().getAppConfig());
		timer.start(new Task() {
			public void onTick() {
				ticks++;
			}

			public void onFinish() {
			}
		}, 50000000L); // 50 ms: batches of up to 2
		timer.tick(); // schedules one tick, due in 50 ms
		timer.tick(); // runs it; the next call comes long before the deadline
		ticks = 0;
		timer.tick();
		assertEquals(1, ticks);
	}
}
