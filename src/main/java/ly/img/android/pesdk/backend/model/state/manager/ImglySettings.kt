/*
 * Keeps settings whose values live in PropertyBuilder delegates, each registered in properties in
 * the order it is created; that index ties together parcel entries, dump arrays and
 * revertibleFlags. Writing to a parcel stores a count and then one ParcelCache per property.
 * Reading keeps those entries in parcelValues until the matching delegate exists, then applies
 * them. Dumps save and restore values according to each property's RevertStrategy. onAttached runs
 * init on every property, which moves it from UNINITIALIZED to UNLOCKED or LOCKED; a locked
 * property reads its default and ignores writes.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import config.ConfigOption
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import parcel.DefaultParcelable
import parcel.instantiableClass
import parcel.readParcelValue
import parcel.writeParcelValue
import state.Revertible

/** @suppress */
abstract class ImglySettings : Settings<Enum<*>> {
  /**
   * Create a new ImglySettings
   */
  constructor() : super()

  /**
   * Create a new ImglySettings from a given Parcel.
   *
   * @param parcel the source Parcel
   */
  protected constructor(parcel: Parcel?) : super(parcel) {
    // The entry count comes first, matching what writeToParcel writes.
    if (parcel != null) {
      val classLoader = ParcelCache::class.java.classLoader
      for (i in 0 until parcel.readInt()) {
        parcelValues.add(parcel.readParcelable<Parcelable>(classLoader) as ParcelCache?)
      }

      // This body runs before a subclass creates its delegates, so this loop covers only
      // properties already registered; later ones take their entry in PropertyBuilder's init.
      for (i in properties.indices) {
        properties[i].applyParcel(parcelValues[i]!!)
        parcelValues[i] = null
      }
    }
  }

  /**
   * A copy of its own, made through a parcel: the values live in the property delegates, which a
   * field copy would share with the original. @suppress
   */
  override fun clone(): Any {
    val parcel = Parcel.obtain()
    try {
      writeToParcel(parcel, 0)
      // Rewinds so the Parcel constructor reads from the start of what was just written.
      parcel.setDataPosition(0)
      // Needs the concrete subclass to declare a constructor taking a Parcel; it is made
      // accessible because it may be protected.
      return javaClass.getDeclaredConstructor(Parcel::class.java).also { it.isAccessible = true }.newInstance(parcel)
    } finally {
      parcel.recycle()
    }
  }

  /** @suppress */
  var trackChanges: Boolean = false
    private set

  private enum class LockState {
    UNLOCKED,
    LOCKED,
    UNINITIALIZED
  }

  /** @suppress */
  private val properties = ArrayList<SettingsProperty<*>>()

  /** Parcel values read before the matching property was created. */
  private var parcelValues: MutableList<ParcelCache?> = ArrayList()

  /** @suppress */
  fun toDumpArray(): Array<Any?> {
    return Array(properties.size) {
      val property = properties[it]
      val dump = property.toDump()
      // Dumps of properties without a value type are wrapped in SettingsDump.Value; differsFrom
      // unwraps them before applying.
      if (property.getValueType() == null) {
        SettingsDump.Value(dump)
      } else {
        dump
      }

    }
  }

  /** False if a renderer must not cache what it made from these settings. */
  open val isCacheable: Boolean
    get() = true

  /** @suppress */
  protected open val isAllowed: Boolean
    get() = true

  /**
   *  Use this to show if a [configOption] is locked.
   */
  protected open fun isAllowedFor(configOption: ConfigOption?): Boolean {
    // With no option given, the class-wide isAllowed decides.
    return if (configOption != null) supports(configOption) else isAllowed
  }

  /**
   * Applies the given dump to the properties, skipping [SettingsDump.Unset] entries, then tells the
   * model that it took back a saved state ([onSaveState]).
   *
   * @param dump values as created by [toDumpArray].
   * @return True if any entry was applied.
   */
  @Suppress("UNCHECKED_CAST")
  fun differsFrom(dump: Array<Any?>): Boolean {
    var diff = false
    // The dump must have at least one entry per property, in registration order.
    properties.forEachIndexed { index, c ->
      val value = dump[index]
      // applyDump runs before diff is checked, so every entry that is not Unset is applied even
      // after diff is already true.
      if ((value !is SettingsDump.Unset &&
          (if (value is SettingsDump.Value)
            c.applyDump(value.value) else
            c.applyDump(value))) || diff
      ) {
        diff = true
      }
    }
    // Called even when every entry was Unset.
    onSaveState()

    return diff
  }

  /** @suppress */
  val revertibleFlags: Array<Boolean> by lazy {
    // Computed once on first access, so it covers only the properties registered by then.
    Array(properties.size) { properties[it].isRevertible() }
  }

  /** @suppress */
  inner class PropertyBuilder<T : Any?> constructor(
    defValue: T,
    private val valueType: Class<*>?,
    private val revertStrategy: RevertStrategy,
    private val revertible: Boolean,
    private val callOnChange: Array<String>,
    private val lockCheck: ConfigOption?,
    private val beforeAccess: (() -> Unit)?,
    private val afterAccess: (() -> Unit)?,
    private val beforeChange: (() -> Unit)?,
    private val afterChange: (() -> Unit)?
  ) : SettingsProperty<T> {

    /**
     * The live value; applyParcel, applyDump and writes change it.
     */
    private var value: T = defValue
    /**
     * Fixed default: locked reads return it, and isDirty compares against it.
     */
    private val originalValue: T = defValue

    /**
     * Stays UNINITIALIZED until init runs from onAttached.
     */
    private var state: LockState = LockState.UNINITIALIZED

    init {
      // properties.size is the index this delegate is about to get; for example, the third
      // delegate created reads parcelValues[2].
      val parcelCache = this@ImglySettings.parcelValues.getOrNull(properties.size)
      if (parcelCache != null) {
        this@PropertyBuilder.applyParcel(parcelCache)
        this@ImglySettings.parcelValues[properties.size] = null
      }
      properties.add(this)

      // Once any property has a strategy other than NONE, this stays true.
      this@ImglySettings.trackChanges = this@ImglySettings.trackChanges || revertStrategy != RevertStrategy.NONE
    }

    /** @suppress */
    override fun toDump(): Any? {
      beforeAccess?.invoke()
      try {
        return SaveState.save(value, revertStrategy)
      } finally {
        afterAccess?.invoke()
      }
    }

    /** @suppress */
    override fun readValue(thisRef: Settings<*>, property: KProperty<*>): T {
      return when (state) {
        // Before init, reads return the live value.
        LockState.UNLOCKED, LockState.UNINITIALIZED -> value
        LockState.LOCKED -> originalValue
      }
    }

    /** @suppress */
    override fun applyParcel(parcelCache: ParcelCache) {
      val valueType = valueType
      // Without a value type the parcel entry is ignored; ParcelCache stores no value for such
      // properties either.
      if (valueType != null) {
        if (Collection::class.java.isAssignableFrom(valueType)) {
          // Builds a fresh collection of the declared type and copies the elements into it. If the
          // stored value is not a collection, the result stays empty.
          val value = (instantiableClass(valueType).newInstance() as MutableCollection<Any?>)
          (parcelCache.value2 as? Collection<Any?>)?.let {
            value.addAll(it)
          }

          this.setRaw(value as T)
        } else {
          this.setRaw(parcelCache.value2 as T)
        }
      }
    }

    /** @suppress */
    override fun getValueType(): Class<*>? {
      return valueType
    }

    /** @suppress */
    override fun applyDump(value: Any?): Boolean {
      beforeChange?.invoke()
      try {
        // Restored once here; the interface branch and the default branch use it.
        val savedState = SaveState.restore<T>(value, revertStrategy)
        when (revertStrategy) {
          RevertStrategy.SETTINGS_LIST_REVERT -> {
            // Clears the current list in place and refills it with restored layer settings,
            // skipping entries that are not ListItem.
            val list = this.value as MutableList<Settings<*>>
            list.clear()
            val dumpList = value as List<*>

            dumpList.forEach { dump ->
              val dumpItem = dump as? SaveState.ListItem ?: return@forEach
              dumpItem.restore()
              list.add(dumpItem.layerSettings)
            }
          }
          RevertStrategy.REVERTIBLE_INTERFACE -> {
            (this.value as? Revertible)?.revert(savedState)
          }
          // The value stays as it is, but the hooks still run and true is still returned.
          RevertStrategy.NONE -> Unit
          else -> this.setRaw(savedState)
        }
      } finally {
        afterChange?.invoke()
      }

      // Always true, so any entry that is not Unset counts as a difference in differsFrom.
      return true
    }

    override fun setValueGuarded(thisRef: Settings<*>, property: KProperty<*>, value: T) {
      when (state) {
        LockState.UNLOCKED -> {
          setRaw(value)
          // Only unlocked writes mark each name in callOnChange as changed.
          callOnChange.forEach { markChanged(it) }
        }
        // Writes before init set the value without marking changes.
        LockState.UNINITIALIZED -> setRaw(value)
        LockState.LOCKED -> Log.i(
          "IMGLY",
          "INFO: Your current licence, doesn't allow editing ${thisRef.javaClass.simpleName}. Your changes are ignored"
        )
      }
    }

    /** @suppress */
    operator fun getValue(thisRef: Settings<*>, property: KProperty<*>): T = readValue(thisRef, property)

    /** @suppress */
    operator fun setValue(thisRef: Settings<*>, property: KProperty<*>, value: T) = setValueGuarded(thisRef, property, value)

    /** @suppress */
    override fun isRevertible() = revertible

    /** @suppress */
    override fun getValue() = value

    /** @suppress */
    fun setRaw(newValue: T) {
      value = newValue
    }

    /** @suppress */
    override fun init() {
      if (isAllowedFor(lockCheck)) {
        state = LockState.UNLOCKED
      } else {
        // The live value is cleared, but reads still return originalValue.
        setRaw(null as T)
        state = LockState.LOCKED
      }
    }

    /** @suppress */
    override fun isDirty(): Boolean {
      return when (state) {
        // Dirty means unlocked, revertible, and not equal to the default under equals.
        LockState.UNLOCKED -> isRevertible() && originalValue != value
        LockState.UNINITIALIZED,
        LockState.LOCKED -> false
      }
    }
  }

  /** @suppress */
  class ParcelCache : DefaultParcelable {
    companion object {

      /** @suppress */
      @JvmField
      val CREATOR: Parcelable.Creator<ParcelCache> = object : Parcelable.Creator<ParcelCache> {
        override fun createFromParcel(source: Parcel): ParcelCache {
          return ParcelCache(source)
        }

        override fun newArray(size: Int) = arrayOfNulls<ParcelCache>(size)
      }
    }

    private val valueType: Class<*>?
    private val _value: Any?

    /** @suppress */
    val value2: Any?
      get() = _value

    /** @suppress */
    constructor(property: SettingsProperty<*>) {
      // The value is kept only when a type is known, since writeParcelValue needs that type.
      valueType = property.getValueType()
      this._value = if (valueType != null) property.getValue() else null
    }

    /** @suppress */
    constructor(source: Parcel) {
      // Reads in the same order as writeToParcel: first the class, then the value.
      valueType = source.readSerializable() as? Class<Any?>

      this._value = readParcelValue(source, valueType)
    }

    /** @suppress */
    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeSerializable(valueType)
      writeParcelValue(dest, _value, valueType)
    }
  }

  /** @suppress */
  interface SettingsProperty<T> {

    /** Converts the value into a dump */
    fun toDump(): Any?

    /** The value will changed with the given dump object. */
    fun applyDump(value: Any?): Boolean

    /** @suppress */
    fun readValue(thisRef: Settings<*>, property: KProperty<*>): T

    /** Write the value through the guards. */
    fun setValueGuarded(thisRef: Settings<*>, property: KProperty<*>, value: T)

    /** @suppress */
    fun applyParcel(parcelCache: ParcelCache)

    /** @suppress */
    fun init()

    /** @suppress */
    fun isRevertible(): Boolean

    /** @suppress */
    fun isDirty(): Boolean

    /** @suppress */
    fun getValue(): T

    /** @suppress */
    fun getValueType(): Class<*>?
  }

  /** @suppress */
  override fun isDirty(): Boolean {
    // True if at least one property is dirty.
    return properties.any { it.isDirty() }
  }

  /** @suppress */
  override fun onAttached() {
    super.onAttached()
    // init decides each property's lock state, so it must run before writes are meant to mark
    // changes.
    properties.forEach { it.init() }
  }


  /** @suppress */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    // Count first, then entries in registration order, which the Parcel constructor and
    // PropertyBuilder's init rely on.
    dest.writeInt(properties.size)
    properties.forEach { property ->
      dest.writeParcelable(ParcelCache(property), 0)
    }
  }
}
