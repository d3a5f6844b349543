package ly.img.android.pesdk.backend.model.state.manager

import androidx.annotation.Keep

import app.state.EventBinding
import events.EventDispatcher
import app.state.SettingsState
import app.state.StateEventDispatcher

import model.EventAccessor as EventAccessorInterface
import model.EventAccessor.Call
import events.EventSetInterface as EventCaller

import generated.GeneratedEventAccessors

import java.util.WeakHashMap
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.concurrent.write

/**
 * Binds registered objects to the events they listen to and dispatches these events.
 *
 * @param stateHandler passed to every event binding
 */
class ImglyEventDispatcher @Keep constructor(
  private val stateHandler: StateHandler
) : EventDispatcher {

  /**
   * A fair lock grants register and unregister calls in arrival order.
   */
  private var lock = ReentrantLock(true)
  private val eventNames = HashSet<String>()
  private val events = HashMap<String, StateEventDispatcher>()
  private val eventLock = ReentrantReadWriteLock()
  private val subscriptions = WeakHashMap<Any, EventBinding>()

  /**
   * The read lock cannot be upgraded to the write lock. Another thread may insert the same key
   * between the two blocks, which is why getOrPut checks again, so each name maps to exactly one
   * dispatcher.
   */
  private fun getOrCreateEvent(eventName: String): StateEventDispatcher {
    // Read lock, to get the current value
    eventLock.read {
      // If the value already exists, return this value
      events[eventName]?.let { return it }
    }

    // Write lock, read locks held by this thread are released meanwhile
    eventLock.write {
      // Try again to get the value for the key
      return events.getOrPut(eventName) {
        // No value found, creating a new value
        StateEventDispatcher(eventName)
      }
    }
  }

  /**
   * This will compile and cache all event assigned function available in the base and implementing
   * classes.
   */
  private fun getOrCreateClassCalls(clazz: Class<*>): ClassEventCalls {
    // Read lock, to get the current value
    globalLock.read {
      // If the value already exists, return this value
      classCache[clazz]?.let { return it }
    }

    // Write lock, read locks held by this thread are released meanwhile
    globalLock.write {
      // Try again to get the value for the key
      return classCache.getOrPut(clazz) {
        ClassEventCalls(clazz)
      }
    }
  }

  override fun register(obj: Any) {
    // Resolved before taking lock, so this dispatcher's lock is never held while the shared class
    // cache is filled under globalLock.
    val eventCalls = getOrCreateClassCalls(obj.javaClass)
    lock.withLock {
      // Registering an object that is already subscribed adds no listeners a second time. Keys are
      // held weakly, so a collected object's binding leaves the map.
      subscriptions.getOrPut(obj) {
        EventBinding(obj, eventCalls, eventNames, stateHandler).apply {
          for (event in eventCalls.synchronyCalls.keys) {
            getOrCreateEvent(event).addSyncListener(this)
          }
          for (event in eventCalls.mainThreadCalls.keys) {
            getOrCreateEvent(event).addMainThreadListener(this)
          }
          for (event in eventCalls.workerThreadCalls.keys) {
            getOrCreateEvent(event).addWorkerListener(this)
          }
        }
      }
    }
  }

  override fun setEventEnabled(event: String, enable: Boolean) {
    // The name is recorded in the set shared with every binding before the state is dispatched.
    eventNames.add(event)
    getOrCreateEvent(event).dispatch(enable)
  }

  override fun unregister(obj: Any) {
    lock.withLock {
      // Unregistering an object that is not subscribed does nothing.
      subscriptions.remove(obj)?.clearInstance()
    }
  }

  /**
   * This is holding all event calls for one class. This includes all calls of the classes
   * this instance inherits from.
   */
  class ClassEventCalls(
    /**
     * Class to collect the event calls for, including those of its base classes.
     */
    instanceClass: Class<*>
  ) : EventAccessorInterface {
    override lateinit var initCall: Call
    override val synchronyCalls = HashMap<String, Call>()
    override val mainThreadCalls = HashMap<String, Call>()
    override val workerThreadCalls = HashMap<String, Call>()

    init {
      // Create all needed event calls for the current instance.
      var superClass = instanceClass
      var hasInitCall = false

      // Add all calls from base classes
      while (superClass.simpleName != "Object" && superClass.simpleName != "Any") {
        val calls = eventAccessors[superClass]
        if (calls != null) {
          // Only the most derived class with accessors supplies initCall; base class init calls
          // are not used.
          if (!hasInitCall) {
            hasInitCall = true
            initCall = calls.initCall
          }

          // Calls of subclasses take precedence over those of their base classes.
          for ((key, value) in calls.synchronyCalls) {
            if (synchronyCalls[key] == null) {
              synchronyCalls[key] = value
            }
          }
          for ((key, value) in calls.mainThreadCalls) {
            if (mainThreadCalls[key] == null) {
              mainThreadCalls[key] = value
            }
          }
          for ((key, value) in calls.workerThreadCalls) {
            if (workerThreadCalls[key] == null) {
              workerThreadCalls[key] = value
            }
          }
        }
        superClass = superClass.superclass
      }

      // Create an empty initCall if none was implemented
      if (!hasInitCall) {
        // A no-op call keeps initCall initialized, so reading it never throws.
        initCall = object : Call {
          override fun call(caller: EventCaller, rawObject: Any, value: Boolean) = Unit
        }
      }
    }
  }

  companion object {
    private val globalLock = ReentrantReadWriteLock()
    /**
     * Shared by all dispatcher instances and guarded only by globalLock.
     */
    private var classCache = HashMap<Class<*>, ClassEventCalls>()


    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    val eventAccessors: HashMap<Class<*>, EventAccessorInterface> = try {
      GeneratedEventAccessors.accessorMap as HashMap<Class<*>, EventAccessorInterface>
    } catch (error: NoClassDefFoundError) {
      throw createSdkMissingException()
    }

    @JvmStatic
    fun registerSettingsHolder(settingsHolder: SettingsState) {
      try {
        GeneratedEventAccessors.register(settingsHolder)
      } catch (error: NoClassDefFoundError) {
        throw createSdkMissingException()
      }
    }

    private fun createSdkMissingException(): RuntimeException {
      return RuntimeException(
        "\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n\u2502 Unable to find autogenerated SDK classes!                             \u2502 \n\u2502 This might be due to some Gradle mis-configuration.                   \u2502\n\u2502 Please follow our Getting Started guide to properly setup the SDK.    \u2502\n\u2502 If this issue persists,                                               \u2502\n\u2502 please contact Support with information about your project structure. \u2502\n\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518"
      )
    }
  }
}
