package net.dalrezo.android.appbase;

/**
 * Notified once when GameViewController releases its resources (reset or engine change).
 */
public interface Listener {
	void refresh();
}
