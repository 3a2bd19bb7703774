/*
 * Callback contract reporting either an empty outcome or a result that may be null.
 */
package app.bus.callback

interface ResultCallback<T> {
    fun onEmpty()
    fun onResult(result : T?)
}
