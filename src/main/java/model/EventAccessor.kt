package model

import events.EventSetInterface

/**
 * The event calls of one subscriber class, by event name and thread. Written per class as
 * `$Class_EventAccessor` and listed in [generated.GeneratedEventAccessors].
 */
interface EventAccessor {
  /** Runs once when an object of the class is registered. */
  val initCall: Call
  val synchronyCalls: Map<String, Call>
  val mainThreadCalls: Map<String, Call>
  val workerThreadCalls: Map<String, Call>

  /**
   * Calls the handler of one event on the subscriber [rawObject].
   */
  fun interface Call {
    fun call(caller: EventSetInterface, rawObject: Any, value: Boolean)
  }
}
