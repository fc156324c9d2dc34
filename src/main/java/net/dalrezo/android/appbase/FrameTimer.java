/*
 * Paces a game loop in nanoseconds. Each tick call runs the batch of logic ticks chosen on the
 * previous call, ends the frame with onFinish, then works out how many ticks the lag behind the
 * deadline calls for. Batches grow by at most batchSize per frame and never exceed maxBatch; past
 * that cap the schedule restarts from now. In debuggable builds it logs frame and tick rates every
 * three seconds.
 */
package net.dalrezo.android.appbase;

public class FrameTimer {
    public final static String TAG = FrameTimer.class.getSimpleName();

    private long nextTickTime, tickPeriod = -1;
    private Task listener = null;

    private int pendingTicks;
    private int batchSize = 1;
    private int maxBatch = 1;
    private long waitAfterRender;
    private int fpsFrames = 0, tpsTicks = 0;
    
    private long statsDeadline = 0;
    private StringBuilder tickLog = null;
    private AppBase host;
        
    public FrameTimer(AppBase host) {
        this.host = host;
        if (this.host.isDebuggable()) {
            this.tickLog = new StringBuilder();
        }
    }

    /**
     * Negative once the deadline has passed.
     */
    public long timeUntilNextTick() {
        return nextTickTime - System.nanoTime();
    }
    
    public boolean isLogging() {
        return this.tickLog != null;
    }

    public void appendLog(final CharSequence msg) {
        if (this.tickLog != null) {
            this.tickLog.append(msg);
        }
    }

    public void start(Task listener, long period) {
        reset();
        this.listener = listener;
        tickPeriod = period;
        // Limit batch size to 0.1 sec.
        maxBatch = (int)Math.max(1, 100000000L / period);
        // Mitigate sudden ticks by limiting batch size gracefully.
        batchSize = Math.max(1, maxBatch / 3);
        // For a period of 16,666,666 ns, the lines above give maxBatch 6 and batchSize 2; the
        // first tick call runs no ticks and computes the first batch.
        pendingTicks = 0;
        waitAfterRender = this.host.getWaitAfterRender() * 1000000L;
        // The host value is in milliseconds. A value of -1 sets the wait to one nanosecond under a
        // period, which turns the rounding up in tick into rounding down.
        if (waitAfterRender == -1000000)
            waitAfterRender = -(tickPeriod - 1);

        if (this.host.isDebuggable()) {
            fpsFrames = 0;
            tpsTicks = 0;
            statsDeadline = 0;
            if (this.tickLog != null) {
                this.tickLog.setLength(0);
            }
        }
        nextTickTime = System.nanoTime();
    }

    public void reset() {
        tickPeriod = -1;
        listener = null;
        pendingTicks = 0;
    }

    public boolean isRunning() {
        return tickPeriod >= 0;
    }

    public void tick() {
        if (! isRunning())
            return;
        for (int i = 0; i < pendingTicks; ++i) {
            if (this.listener != null)
                this.listener.onTick();
            // onTick may call reset; the rest of the batch, onFinish and the rescheduling are then
            // skipped.
            if (!isRunning())
                return;
        }

        if (this.listener != null) {
            this.listener.onFinish();
        }
	    
        long t = System.nanoTime();
        
        if (this.host.isDebuggable()) {
            ++fpsFrames;
            tpsTicks += pendingTicks;
            if (this.statsDeadline < t) {
                // The first call finds statsDeadline at 0 and logs at once; after that, logs come
                // every three seconds.
                final float fps = (fpsFrames - 1) / 3.0f, tps = (tpsTicks - 1) / 3.0f;
                fpsFrames = 0; tpsTicks = 0;
                this.statsDeadline = 3000000000L + t;

                if (this.tickLog != null) {
                    this.host.logDebug(TAG, 
                            "fps:" + fps + " tps:" + tps
                            + " tickInfo:" + this.tickLog.toString());
                    this.tickLog.setLength(0);
                    
                } else {
		            this.host.logDebug(TAG, "fps:" + fps + " tps:" + tps);
                }
            }
        }

        long lag = t - nextTickTime;
        int ticks = 1;
        if (lag < 0 || tickPeriod <= 0) {
            ticks = 1;
        } else {
        	// Adjust ticks here so that FPS becomes tickFreq/n, where n is an integer.
        	// E.g. if tickFreq is 60, then FPS can be 60, 30, 15, ... . 
            ticks = (int)Math.max((lag + waitAfterRender + tickPeriod - 1) / tickPeriod, 1);
        }

        // At 60 Hz with no wait, a 40 ms lag asks for 3 ticks. After a 1-tick frame the cap is
        // min(6, 1 + 2) = 3, so all 3 run and the deadline moves on by 3 periods. A 100 ms lag
        // asking for 6 is cut to 3, and the deadline restarts from now.
        final int maxTicks = Math.min(this.maxBatch, this.pendingTicks + this.batchSize);
        if (ticks > maxTicks || lag < 0) {
	        // When the count is over the cap, or the call comes before the deadline, the schedule
	        // restarts from now instead of carrying the backlog forward. An early call runs one tick.
	        nextTickTime = Math.max(0, waitAfterRender) + t;
            ticks = Math.min(ticks, maxTicks);
        } else {
            nextTickTime += ticks * tickPeriod;
        }

        this.pendingTicks = ticks;
        if (this.tickLog != null) {
            this.tickLog.append(" w");
            this.tickLog.append((nextTickTime - t) / 1e6f);
            this.tickLog.append(" t");
            this.tickLog.append(this.pendingTicks);
        }
    }
}
