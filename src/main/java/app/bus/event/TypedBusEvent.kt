/*
 * Concrete event whose type and what default to zero, passing all three values up to BaseEvent.
 */
package app.bus.event

class TypedBusEvent(
    type:Int = 0,
    what:Int = 0,
    private var obj: Any?
) : BaseEvent(
    type,
    what,
    obj
) {

    companion object

}
