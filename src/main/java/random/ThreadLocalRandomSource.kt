/*
 * Kotlin Random backed by the calling thread's ThreadLocalRandom. nextBits keeps the top bitCount
 * bits of one nextInt, and the mask makes the result 0 when bitCount is 0.
 */
package random

import java.util.Random

class ThreadLocalRandomSource : kotlin.random.Random() {
    /**
     * Looked up on each access, so each thread uses its own generator.
     */
    val impl: Random
        get() = java.util.concurrent.ThreadLocalRandom.current()

    // kotlin.random.AbstractPlatformRandom, which did this, is internal to the Kotlin library.
    override fun nextBits(bitCount: Int): Int = impl.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)

    override fun nextInt(from: Int, until: Int): Int = java.util.concurrent.ThreadLocalRandom.current().nextInt(from, until)
    override fun nextLong(from: Long, until: Long): Long = java.util.concurrent.ThreadLocalRandom.current().nextLong(from, until)
}
