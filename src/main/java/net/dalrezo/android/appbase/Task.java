package net.dalrezo.android.appbase;

/**
 * A job driven by FrameTimer: onTick runs once per tick, onFinish once per frame after the ticks.
 */
public interface Task {
	void onTick();

	void onFinish();
}
