package ly.img.android.pesdk.backend.model.state.manager

import android.content.Context
import android.content.ContextWrapper
import android.os.Parcel
import app.state.ListenerRegistry
import app.state.SettingsState as SettingsHolder
import app.state.StateHandlerProvider
import config.ConfigOption
import config.ConfigType
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.model.state.HistoryState

/**
 * Holds the state models of one editor session, creates them on first use, and dispatches their
 * events to the registered objects.
 *
 * @param context the editor's context
 * @param settingsList the settings that the host handed in; its models are taken over
 */
class StateHandler(context: Context?, settingsList: SettingsList) : SettingsHolder {

  /**
   * A handler with empty photo settings.
   */
  constructor(context: Context) : this(context, PhotoEditorSettingsList())

  /**
   * Called for each event dispatched by a model of this handler.
   */
  fun interface StateListener {
    fun onStateChanged(event: String, global: Boolean)
  }

  val context: Context? = context?.applicationContext ?: context

  /** The product of the settings list. */
  val product: ConfigType = settingsList.getSettingsGroup()

  /** A process-wide id, handed to the render service. */
  val id: Int = nextId.incrementAndGet()

  private val models = ConcurrentHashMap<Class<*>, SettingsState<*>>()
  private val eventDispatcher = ImglyEventDispatcher(this)
  private val listeners = ListenerRegistry()
  private val activePanels = LinkedHashSet<Any>()

  init {
    handlers[id] = this
    val states = ArrayList(settingsList.settings.entries)
    for ((key, state) in states) {
      models[key] = state
    }
    for ((_, state) in states) {
      state.attachToHandler(this)
    }
  }

  override fun getSettingsGroup(): ConfigType = product

  override fun isEnabled(option: ConfigOption): Boolean = product.hasFeature(option)

  /**
   * A licence grants features beyond the product; no licence is present, so none is granted.
   */
  fun hasFeatureLicense(feature: ConfigOption?): Boolean = false

  /**
   * @return the model of the given class, created and attached on first use
   */
  @Suppress("UNCHECKED_CAST")
  fun <StateClass : SettingsState<*>> getStateModel(stateClass: Class<StateClass>): StateClass {
    val interfaceClass = findInterfaceClass(stateClass)
    models[interfaceClass]?.let { return it as StateClass }
    synchronized(this) {
      models[interfaceClass]?.let { return it as StateClass }
      val implementation = findImplementationClass(product, stateClass)
      val state = try {
        implementation.getConstructor().newInstance()
      } catch (e: Exception) {
        throw RuntimeException("StateClass: \"$implementation\" can't be created", e)
      }
      models[interfaceClass] = state
      state.attachToHandler(this)
      if (state is Settings<*>) {
        state.onCreate()
      }
      return state
    }
  }

  fun <StateClass : SettingsState<*>> getStateModel(stateClass: KClass<StateClass>): StateClass = getStateModel(stateClass.java)

  operator fun <StateClass : SettingsState<*>> get(stateClass: Class<StateClass>): StateClass = getStateModel(stateClass)

  operator fun <StateClass : SettingsState<*>> get(stateClass: KClass<StateClass>): StateClass = getStateModel(stateClass.java)

  override fun <StateClass : SettingsState<*>> getState(stateClass: KClass<StateClass>?): StateClass = getStateModel(stateClass!!.java)

  override fun <StateClass : Settings<*>> getSettings(clazz: Class<StateClass>?): StateClass = getStateModel(clazz!!)

  /**
   * Makes a settings model of the class (the product's implementation of it) through its
   * constructor that takes the arguments; it joins this handler when it is added to a list.
   */
  @Suppress("UNCHECKED_CAST")
  fun <T : Settings<*>> createSettings(clazz: Class<T>, vararg args: Any?): T {
    val type = findImplementationClass(product, clazz)
    val constructor = type.constructors.first { c ->
      c.parameterCount == args.size && c.parameterTypes.zip(args).all { (p, a) -> a == null || p.isInstance(a) }
    }
    return constructor.newInstance(*args) as T
  }

  @Suppress("UNCHECKED_CAST")
  fun getStateModelByName(className: String): SettingsState<*> =
    getStateModel(Class.forName(className) as Class<SettingsState<*>>)

  fun hasStateModel(stateClass: Class<out SettingsState<*>>): Boolean = models.containsKey(findInterfaceClass(stateClass))

  fun hasStateModelByName(className: String): Boolean = models.keys.any { it.name == className }

  override fun resetSettings(clazz: Class<out Settings<*>>) {
    (models[findInterfaceClass(clazz)] as? Settings<*>)?.reset()
  }

  /**
   * Called by a model once it is attached: the model receives the events it handles.
   */
  fun registerState(state: SettingsState<*>) {
    models.putIfAbsent(findInterfaceClass(state.javaClass), state)
    eventDispatcher.register(state)
  }

  fun unregisterState(state: SettingsState<*>) {
    models.remove(findInterfaceClass(state.javaClass), state)
    eventDispatcher.unregister(state)
  }

  /**
   * Registers the object's event handlers, found through its `$Class_EventAccessor`.
   */
  fun register(obj: Any) = eventDispatcher.register(obj)

  fun unregister(obj: Any) = eventDispatcher.unregister(obj)

  fun addListener(listener: StateListener, vararg events: String) {
    listeners.addListener(listener, events)
  }

  fun removeListener(listener: StateListener) {
    listeners.removeListener(listener)
  }

  /**
   * Dispatches the event to the registered objects and listeners.
   *
   * @param immediate true if the event comes from the main thread and is to be handled now
   */
  fun dispatchEvent(event: String, immediate: Boolean) {
    eventDispatcher.setEventEnabled(event, immediate)
    listeners.notifyListeners(event, immediate)
  }

  /**
   * @return true if the history holds changes to undo at the level
   */
  fun hasChangesFor(level: Int): Boolean = getStateModel(HistoryState::class.java).canUndo(level)

  /** An open panel also gets the events that its `$Class_EventAccessor` handles. */
  fun addActivePanel(panel: Any) {
    synchronized(activePanels) { activePanels.add(panel) }
    register(panel)
  }

  fun removeActivePanel(panel: Any) {
    synchronized(activePanels) { activePanels.remove(panel) }
    unregister(panel)
  }

  /**
   * @return a new settings list with copies of this handler's settings
   */
  fun createSettingsListDump(): SettingsList {
    val settings = ConcurrentHashMap<Class<out SettingsState<*>>, SettingsState<*>>()
    @Suppress("UNCHECKED_CAST")
    for ((key, state) in models) {
      if (state is Settings<*>) settings[key as Class<out SettingsState<*>>] = state
    }
    val current = SettingsList(product, settings)
    val parcel = Parcel.obtain()
    try {
      current.writeToParcel(parcel, 0)
      parcel.setDataPosition(0)
      return SettingsList.CREATOR.createFromParcel(parcel)
    } finally {
      parcel.recycle()
      current.release()
    }
  }

  /**
   * Ends the session: no more events reach the registered objects.
   */
  fun release() {
    handlers.remove(id)
    for (state in models.values) {
      eventDispatcher.unregister(state)
    }
    synchronized(activePanels) {
      for (panel in activePanels) {
        eventDispatcher.unregister(panel)
      }
      activePanels.clear()
    }
  }

  override fun describeContents() = 0

  /** Written as a dump of its settings, read back as a [SettingsList]. */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    createSettingsListDump().writeToParcel(dest, flags)
  }

  companion object {
    private val nextId = java.util.concurrent.atomic.AtomicInteger()
    private val handlers = ConcurrentHashMap<Int, StateHandler>()

    /**
     * Product-specific models: the class that a lookup by the general class creates.
     */
    private val implementations = mapOf(
      ConfigType.VESDK to mapOf(
        "ly.img.android.pesdk.backend.model.state.SaveSettings" to "ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings"
      )
    )

    /** @return the live handler with the given [id], or null */
    @JvmStatic
    fun findById(id: Int): StateHandler? = handlers[id]

    /**
     * @return the StateHandler of the editor that the view context belongs to
     */
    @JvmStatic
    fun findInViewContext(context: Context): StateHandler {
      var current: Context? = context
      while (current != null) {
        if (current is StateHandlerProvider) return current.stateHandler
        current = (current as? ContextWrapper)?.baseContext
      }
      throw IllegalStateException("No StateHandler found in the context $context")
    }

    /**
     * @return the class to create for [stateClass] in the given product
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> findImplementationClass(type: ConfigType, stateClass: Class<T>): Class<T> {
      val name = implementations[type]?.get(stateClass.name) ?: return stateClass
      return Class.forName(name) as Class<T>
    }

    /**
     * @return the general class under which a model of [stateClass] is held
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> findInterfaceClass(stateClass: Class<T>): Class<T> {
      for (table in implementations.values) {
        for ((general, implementation) in table) {
          if (implementation == stateClass.name) return Class.forName(general) as Class<T>
        }
      }
      return stateClass
    }
  }
}
