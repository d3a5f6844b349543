package random

import java.util.Random
import kotlin.random.AbstractPlatformRandom

/**
 * Each call fetches the calling thread's generator, so one instance can be shared across threads.
 */
class ThreadLocalRandomSource : AbstractPlatformRandom() {
    override val impl: Random
        get() = java.util.concurrent.ThreadLocalRandom.current()

    /**
     * Both bounded calls throw IllegalArgumentException when from is not less than until.
     */
    override fun nextInt(from: Int, until: Int): Int = java.util.concurrent.ThreadLocalRandom.current().nextInt(from, until)
    override fun nextLong(from: Long, until: Long): Long = java.util.concurrent.ThreadLocalRandom.current().nextLong(from, until)
}
