/*
 * Abstract event base that keeps only obj in a private field; type and what are not retained.
 */
package app.bus.event

abstract class BaseEvent (type: Int, what: Int, obj: Any?) {

    private var obj: Any? = null

    init {
        this.obj = obj
    }

}
