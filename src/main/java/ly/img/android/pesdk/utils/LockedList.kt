package ly.img.android.pesdk.utils

import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * A list that is read by index under a read lock, while adds wait for the readers of other threads.
 */
class LockedList<T> {
  private val lock = ReentrantReadWriteLock()
  private val items = ArrayList<T>()

  fun add(item: T) {
    // A read hold can't be upgraded: an add from inside a read (a listener that registers another
    // one) gives its read holds back while it writes.
    val readHolds = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
    repeat(readHolds) { lock.readLock().unlock() }
    lock.writeLock().lock()
    try {
      items.add(item)
    } finally {
      repeat(readHolds) { lock.readLock().lock() }
      lock.writeLock().unlock()
    }
  }

  /**
   * Takes the read lock if the list holds items and tells whether it did; [unlockRead] gives it
   * back.
   */
  fun lockRead(): Boolean {
    lock.readLock().lock()
    if (items.isEmpty()) {
      lock.readLock().unlock()
      return false
    }
    return true
  }

  /** @return the item at [index], or null past the end; only while the read lock is held. */
  fun getOrNull(index: Int): T? = items.getOrNull(index)

  fun unlockRead() {
    lock.readLock().unlock()
  }
}
