/*
 * Abstract supplier whose subclasses return a value of type T each time get is called.
 */
package app.bus.callback;

public abstract class ValueProvider<T> {

	public abstract T get();
}
