/*
 * Runs a FrameTimer on a dedicated thread. run holds this object's monitor and waits until
 * schedule starts the timer or a stop is requested, then ticks and waits out the time to the next
 * tick. schedule and cancelAll call notifyAll to wake it early.
 */
package net.dalrezo.android.appbase;

public final class ThreadedFrameLoop implements Runnable{
	public static final String TAG=ThreadedFrameLoop.class.getSimpleName();

	private FrameTimer scheduler;
	private boolean stopRequested=false;
	
	public ThreadedFrameLoop(AppBase appBase){
		scheduler=new FrameTimer(appBase);
	}
	
	public synchronized void schedule(Task task,long dt){
		scheduler.start(task,dt);
		notifyAll();
	}
	
	private synchronized void cancelAll(){
		scheduler.reset();
		notifyAll();//wake up all for cancel
	}
	
	/**
	 * Request stop current thread.
	 */
	public void requestStop(){
		// The flag is set before cancelAll notifies, so the woken loop sees it and exits.
		stopRequested=true;
		cancelAll();
	}
	
	@Override
	public synchronized void run(){
		for(;;){
			try{
				// Rechecks the state after every wake, which also covers spurious wakeups.
				while(!stopRequested&&!scheduler.isRunning())
					wait();
				//-------------------------------------------
				if(stopRequested)break;
				//-------------------------------------------
				scheduler.tick();
				if(scheduler.isRunning()){
					final long timeout=scheduler.timeUntilNextTick();
					// Splits nanoseconds into milliseconds and leftover nanoseconds, so 16666667
					// waits (16, 666667); a late tick skips the wait entirely.
					if(timeout>0)
						wait(timeout/1000000L,(int)(timeout%1000000L));
				}
			}catch(InterruptedException e){
				// An interrupt is only logged, and the loop ends only through stopRequested.
				e.printStackTrace();
			}
		}
	}
}
