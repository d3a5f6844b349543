package events

/**
 * Registers subscribers and dispatches events to them.
 */
interface EventDispatcher {
  fun register(obj: Any)

  fun unregister(obj: Any)

  fun setEventEnabled(event: String, enable: Boolean)
}
