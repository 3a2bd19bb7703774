/*
 * Data-class event that fixes type at zero and exposes what and obj as properties.
 */
package app.bus.event

data class WebBusEvent(
    val what:Int,
    val obj: Any?
) : BaseEvent(
    0,
    what,
    obj
) {

    companion object
}
