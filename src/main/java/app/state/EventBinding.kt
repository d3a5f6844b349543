package app.state

import delegates.NullableFallbacks
import model.EventAccessor as EventAccessorInterface
import events.EventSetInterface
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.SettingsState
import ly.img.android.pesdk.utils.TimeOutObject

/**
 * Binds state change events to the calls of a target object.
 *
 * Events are dispatched through three call maps: synchronous, main thread
 * and worker thread. The target is held through a delegate and can be
 * cleared with [clearInstance].
 *
 * @param obj The object instance to receive callbacks
 * @param accessorInterface Provides the call maps and the initial call
 * @param initStates Event keys reported by [hasInitState]
 * @param stateHandler State handler used to look up state objects
 */
class EventBinding(
    obj: Any,
    accessorInterface: EventAccessorInterface,
    private val initStates: HashSet<String>,
    private var stateHandler: StateHandler
) : EventSetInterface, TimeOutObject.Callback<EventSetInterface.Callback> {
    /**
     * Every dispatch reads the target anew, so after clearInstance no call, init or timeout
     * reaches the old object.
     */
    private var instance: Any? by NullableFallbacks.create<EventBinding?, Any?>(obj)

    /**
     * Clears the instance reference to allow garbage collection.
     */
    fun clearInstance() {
        instance = null
    }

    // Call maps taken from the accessor interface
    private val synchronyCalls: Map<String, EventAccessorInterface.Call> = accessorInterface.synchronyCalls
    private val mainThreadCalls: Map<String, EventAccessorInterface.Call> = accessorInterface.mainThreadCalls
    private val workerThreadCalls: Map<String, EventAccessorInterface.Call> = accessorInterface.workerThreadCalls

    // One time-out object per delayed callback
    private val pendingCallbacks = HashMap<EventSetInterface.Callback, TimeOutObject<EventSetInterface.Callback>>()

    /**
     * This runs after the call maps and pendingCallbacks are assigned, because property
     * initialisers and init blocks run in declaration order. The init call always gets global =
     * false.
     */
    init {
        val instance1 = instance
        if (instance1 != null) {
            accessorInterface.initCall.call(this, instance1, false)
        }
    }

    /**
     * Schedules a delayed callback.
     * Repeated calls for the same callback reuse its [TimeOutObject].
     */
    override fun callDelayed(delay: Int, rawObject: Any, callback: EventSetInterface.Callback) {
        // Entries are keyed by callback. A repeat call for the same callback reuses its
        // TimeOutObject instead of scheduling a second one, and entries stay in the map. This
        // binding is set as the timeout target, so expiry lands in onTimeOut().
        pendingCallbacks.getOrPut(callback) {
            TimeOutObject<EventSetInterface.Callback>().setCallback(this)
        }.updateTimeOut(delay, callback)
    }

    /**
     * Checks whether the event is one of the init states of this binding.
     */
    override fun hasInitState(event: String): Boolean = initStates.contains(event)

    /**
     * Returns the state object of the given type from the state handler.
     */
    override fun <StateClass : SettingsState<*>> getStateModel(stateClass: Class<StateClass>): StateClass {
        return stateHandler[stateClass]
    }

    /**
     * Invokes the main-thread call for the given event.
     *
     * @param event The event name
     * @param global Flag passed on to the call
     * @return false if instance has been cleared, true otherwise
     */
    fun callMainThreadEvent(event: String, global: Boolean): Boolean {
        // The lookup comes first, so an event with no main-thread call returns true even after the
        // target is cleared. False means only that a call existed and had no target.
        mainThreadCalls[event]?.let { callback ->
            val instance1 = instance ?: return false
            callback.call(this, instance1, global)
        }
        return true
    }

    /**
     * Invokes the synchronous call for the given event.
     *
     * @return false if instance has been cleared, true otherwise
     */
    fun callSynchronyEvent(event: String, global: Boolean): Boolean {
        synchronyCalls[event]?.let { callback ->
            val instance1 = instance ?: return false
            callback.call(this, instance1, global)
        }
        return true
    }

    /**
     * Invokes the worker-thread call for the given event.
     *
     * @return false if instance has been cleared, true otherwise
     */
    fun callWorkerThreadEvent(event: String, global: Boolean): Boolean {
        workerThreadCalls[event]?.let { callback ->
            val instance1 = instance ?: return false
            callback.call(this, instance1, global)
        }
        return true
    }

    /**
     * Called when a delayed callback times out.
     * Invokes the stored callback with the current instance.
     */
    override fun onTimeOut(rawCallback: EventSetInterface.Callback) {
        // A timeout that fires after clearInstance is dropped without calling anything.
        val instance1 = instance ?: return
        rawCallback.call(this, instance1)
    }
}
