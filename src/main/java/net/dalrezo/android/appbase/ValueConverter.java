/*
 * Abstract mapping from one int to another, implemented by subclasses.
 */
package net.dalrezo.android.appbase;

abstract public class ValueConverter {
	public abstract int convertValue(int src);
}
