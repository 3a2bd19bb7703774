/*
 * Marks an object that reports a String key through getKey.
 */
package app.callback;

public interface Keyed {
	public String getKey();
}
