/*
 * A single quit call for objects that can be shut down.
 */
package app.callback;

public interface Quittable {
	public void quit();
}
