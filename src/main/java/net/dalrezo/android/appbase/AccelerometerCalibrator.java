/*
 * Shows a dialog for calibrating the accelerometer's neutral value, and samples readings through a
 * filter driven by a frame timer. The first dialog call starts both the filter and the timer, and
 * each timer tick updates the filter. applyResult turns the filter's offset into a new stored
 * neutral value, or zero on reset, then has the host reload its preferences. stop tears both down,
 * so the next dialog starts sampling afresh.
 */
package net.dalrezo.android.appbase;

import android.app.AlertDialog;

/**
 * TODO: L10N
 */
public class AccelerometerCalibrator implements Task {
    protected FrameHandler timer;
    /**
     * Null means sampling is not running; ensureStarted, stop and applyResult all test this field.
     */
    protected AccelerometerFilter filter = null;

    private AppBase host;
    public AppBase getHost() {
        return host;
    }

    public AccelerometerCalibrator(AppBase host) {
        this.host = host;
    }

    public void showCalibrationDialog() {
        // Sampling starts before the dialog appears, so readings build up while the user holds the
        // device still.
        ensureStarted();
        String message =
            ("Current setting: " + String.format("%+.3f", getHost()
                .getAccelerometerNeutral()))
                + "\n\n"
                + "Hold your device neutrally, and press 'Calibrate'.";

        new AlertDialog.Builder(getHost().getContext())
                .setTitle("Accelerometer")
                .setMessage(message)
                .setPositiveButton("Calibrate", new NegativeClickListener(this))
                .setNeutralButton("Reset", new PositiveClickListener(this))
                .setNegativeButton("Done", null)
                .show();
    }

    private void ensureStarted() {
        if (this.filter == null) {
            this.filter = new AccelerometerFilter(getHost());
            this.filter.startFilter(30f, getHost().getDeviceFlag(), -4f);
            this.timer = new FrameHandler(getHost());
            this.timer.schedule(this, 1000 * 30 * 1000);
        }
    }

    public void stop() {
        if (this.filter != null) {
            this.filter.stopFilter();
            this.filter = null;
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Does nothing before sampling has started. Otherwise the filter's offset is added to the
     * current neutral: neutral 0.20 and offset -0.05 store 0.15. The value is saved as a string
     * and committed before loadPrefs, so the host reads the new value back.
     */
    final void applyResult(final boolean reset) {
        if (this.filter != null) {
            float offset;
            if (!reset) {
                offset = this.filter.getOffset()
                    + getHost().getAccelerometerNeutral();
            } else {
                offset = 0f;
            }
            PrefsStore prefs = getHost().getPrefs();
            prefs.getEditor().putString(getHost().getAccelerometerNeutralKey(),
                Float.toString(offset));
            prefs.commitEditor();
            getHost().loadPrefs();
        }
    }

    @Override
    public void onTick() {
        if (this.filter != null) {
            this.filter.updateFilter();
        }
    }

    @Override
    public void onFinish() {

    }

}
