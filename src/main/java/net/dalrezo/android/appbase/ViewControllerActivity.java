/*
 * Sends the activity's events to one current controller: lifecycle calls, keys, touches, results
 * and configuration changes reach it whenever one is set. setCurrentController swaps controllers,
 * pausing the old one before showing the new one, and the resumed flag follows the activity's own
 * resume and pause.
 */
package net.dalrezo.android.appbase;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * An activity that hands its lifecycle, keys, touches and results to the current ViewController.
 */
public class ViewControllerActivity extends Activity {
	/**
	 * Null until the first setCurrentController call; every forwarding method checks it.
	 */
	ViewController currentController = null;
	boolean resumed = false;

	public ViewController getCurrentController() {
		return currentController;
	}

	/**
	 * Shows the given controller; the previous one is paused, then hidden once the new one is up.
	 */
	public void setCurrentController(ViewController controller) {
		ViewController previous = currentController;
		// Same controller again: nothing is paused or shown a second time.
		if (previous == controller) return;
		if (previous != null) previous.pause();
		currentController = controller;
		if (controller != null) controller.show();
		// Ends the switch at once, with no animation; previous is null on the first switch.
		new ViewAnimationListener(this, previous).onAnimationEnd(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		if (currentController != null) currentController.resume();
	}

	@Override
	protected void onPause() {
		// Cleared before the controller pauses, and the controller pauses before Activity.onPause
		// runs.
		resumed = false;
		if (currentController != null) currentController.pause();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The controller gets the key first; when it returns false, or none is set, the Activity's
		// default handling runs.
		return currentController != null && currentController.onKeyDown(keyCode, event)
				|| super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return currentController != null && currentController.onKeyUp(keyCode, event)
				|| super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return currentController != null && currentController.onTouchEvent(event)
				|| super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (currentController != null) currentController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (currentController != null) currentController.onConfigurationChanged(newConfig);
	}
}
