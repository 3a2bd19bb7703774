/*
 * Adds nothing to ResponseListener; it only gives it a second type name.
 */
package app.callback;

public interface TypedResponseListener<R>  extends ResponseListener<R>{
}
