/*
 * Drives a FrameTimer on this handler's looper. schedule starts the timer and replaces any pending
 * post with an immediate one. Each run ticks and reposts itself until the timer stops, and cancel
 * resets the timer and drops the pending post.
 */
package net.dalrezo.android.appbase;

import android.os.Handler;

public class FrameHandler extends Handler implements Runnable{
	public static final String TAG=FrameHandler.class.getSimpleName();
	
	private FrameTimer scheduler;
	
	public FrameHandler(AppBase appBase){
		scheduler=new FrameTimer(appBase);
	}
	
	public void schedule(Task task,long interval){
		scheduler.start(task,interval);
		removeCallbacks(this);
		post(this);
	}

	public void cancel(){
		scheduler.reset();
		removeCallbacks(this);
	}
	
	@Override
	public void run(){
		scheduler.tick();
		if(scheduler.isRunning()){
			// The nanosecond wait is converted to milliseconds for postDelayed.
			postDelayed(this,scheduler.timeUntilNextTick()/1000000L);
		}
	}
}
