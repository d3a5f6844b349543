package observable

import java.util.Random

/**
 * Told the seed of a new layout. Each random choice of a text design is one; the design hands the
 * same seed to all of them, so one seed always gives the same layout.
 */
fun interface Listener {
    fun onChanged(seed: Long)
}

/** Registers this listener in [listeners] and returns it. */
fun <T : Listener> T.observe(listeners: MutableSet<Listener>): T = apply { listeners.add(this) }

/**
 * A random number source that starts over from each seed it is told.
 */
open class ObservableLong : Listener {
    var seed: Long = 0L
        private set
    private var random = Random(seed)

    override fun onChanged(seed: Long) {
        this.seed = seed
        random = Random(seed)
    }

    fun nextInt(bound: Int): Int = random.nextInt(bound)

    fun nextInt(range: IntRange): Int = range.first + random.nextInt(range.last - range.first + 1)
}

/**
 * A random choice among [values]. [value] is one choice that holds until the next seed, [random]
 * draws a new one on each call.
 */
open class ValueHolder<T>(private val values: () -> Iterable<T>) : ObservableLong() {
    private var current: T? = null
    private var chosen = false

    override fun onChanged(seed: Long) {
        super.onChanged(seed)
        chosen = false
        current = null
    }

    fun random(): T {
        val list = values().toList()
        return list[nextInt(list.size)]
    }

    @Suppress("UNCHECKED_CAST")
    fun value(): T {
        if (!chosen) {
            current = random()
            chosen = true
        }
        return current as T
    }
}

/** A [ValueHolder] over an array; [get] is its [value]. */
open class Observable<T>(values: () -> Array<T>) : ValueHolder<T>({ values().asList() }) {
    fun get(): T = value()
}

/**
 * A random yes or no that says yes for [availableIntegers] of [totalIntegers] numbers. [next]
 * draws on each call; [isEnabled] is one draw that holds until the next seed.
 */
open class IntCounter(private val totalIntegers: Int = 2, private val availableIntegers: Int = 1) : ObservableLong() {
    private var enabled: Boolean? = null

    override fun onChanged(seed: Long) {
        super.onChanged(seed)
        enabled = null
    }

    fun next(): Boolean = nextInt(totalIntegers) < availableIntegers

    fun isEnabled(): Boolean = enabled ?: next().also { enabled = it }
}
