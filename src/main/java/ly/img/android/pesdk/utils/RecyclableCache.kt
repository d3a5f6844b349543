package ly.img.android.pesdk.utils

/**
 * Holds one reusable value. The user checks whether the held value still fits (sets
 * [Accessor.isValid]), and if not hands it to [Cache.recycle] and stores a new one.
 * [recycler] is called with each value given up.
 */
class RecyclableCache<T>(private val recycler: (T) -> Unit = {}) {

  inner class Cache {
    @Volatile
    var value: T? = null

    fun recycle(value: T) {
      if (this.value === value) this.value = null
      recycler(value)
    }
  }

  inner class Accessor {
    val cache = Cache()

    /** Set by the user: whether [Cache.value] still fits its need. */
    var isValid = false

    /** A persistent value outlives [clear]. */
    var persistent = false
  }

  val accessor = Accessor()

  val value: T?
    get() = accessor.cache.value

  /**
   * Gives up the held value, unless it is persistent.
   */
  fun clear() {
    if (accessor.persistent) return
    accessor.cache.value?.let { accessor.cache.recycle(it) }
    accessor.isValid = false
  }
}
