package paint

import android.os.Parcel
import android.os.Parcelable
import brush.BrushState
import state.Revertible
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock

/**
 * The strokes painted with the brush. A stroke is started with [startChunk], grows with
 * [addPoints] and ends with [commit]; listeners hear of each change. The history saves and
 * restores the list of strokes.
 */
class Painting() : Revertible, Parcelable {

  /** The strokes in painting order; read them between [ChunkList.lock] and [ChunkList.unlock]. */
  val paintChunks = ChunkList()

  private var currentChunk: TextChunk? = null
  private val listeners = CopyOnWriteArrayList<PaintingListener>()

  fun addListener(listener: PaintingListener) {
    listeners.addIfAbsent(listener)
  }

  fun removeListener(listener: PaintingListener) {
    listeners.remove(listener)
  }

  /** Starts a new stroke painted with [brush]; it is in [paintChunks] from now on. */
  fun startChunk(brush: BrushState) {
    val chunk = TextChunk(brush)
    paintChunks.lock()
    try {
      paintChunks.add(chunk)
    } finally {
      paintChunks.unlock()
    }
    currentChunk = chunk
    listeners.forEach { it.onPaintChunkAdded(this, chunk) }
  }

  /** Adds points (x0, y0, x1, y1 ...) to the current stroke. */
  fun addPoints(points: FloatArray) {
    val chunk = currentChunk ?: return
    chunk.points.addAll(points)
    listeners.forEach { it.onPaintChanged(this) }
  }

  /** True if the current stroke has points, so that ending it leaves a mark. */
  fun canFinish(): Boolean = (currentChunk?.points?.size() ?: 0) > 0

  /**
   * Ends the current stroke: a stroke without points is removed again.
   * @return true if a stroke was ended or removed.
   */
  fun commit(): Boolean {
    val chunk = currentChunk ?: return false
    currentChunk = null
    if (chunk.points.size() > 0) {
      chunk.isClosed = true
      listeners.forEach { it.onPaintChanged(this) }
    } else {
      paintChunks.lock()
      try {
        paintChunks.remove(chunk)
      } finally {
        paintChunks.unlock()
      }
      listeners.forEach { it.onPaintChunkRemoved(this, chunk) }
    }
    return true
  }

  /** Removes all strokes. */
  fun clear() {
    currentChunk = null
    paintChunks.lock()
    try {
      paintChunks.clear()
    } finally {
      paintChunks.unlock()
    }
    listeners.forEach { it.onPaintChunksReset(this) }
  }

  override fun createSavedState(): Any {
    paintChunks.lock()
    try {
      return paintChunks.map { if (it === currentChunk) it.copy() else it }
    } finally {
      paintChunks.unlock()
    }
  }

  override fun revert(savedState: Any?) {
    currentChunk = null
    paintChunks.lock()
    try {
      paintChunks.clear()
      (savedState as? List<*>)?.forEach { if (it is TextChunk) paintChunks.add(it) }
    } finally {
      paintChunks.unlock()
    }
    listeners.forEach { it.onPaintChunksReset(this) }
  }

  private constructor(parcel: Parcel) : this() {
    repeat(parcel.readInt()) {
      val chunk = TextChunk(BrushState(parcel.readFloat(), parcel.readFloat(), parcel.readInt()))
      chunk.isClosed = parcel.readInt() == 1
      chunk.points.addAll(parcel.createFloatArray()!!)
      paintChunks.add(chunk)
    }
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    paintChunks.lock()
    try {
      dest.writeInt(paintChunks.size)
      paintChunks.forEach {
        dest.writeFloat(it.brush.size)
        dest.writeFloat(it.brush.hardness)
        dest.writeInt(it.brush.color)
        dest.writeInt(if (it.isClosed) 1 else 0)
        dest.writeFloatArray(it.points.toArray())
      }
    } finally {
      paintChunks.unlock()
    }
  }

  override fun describeContents() = 0

  /** A list of strokes guarded by one lock; [lock] returns the list itself. */
  class ChunkList : ArrayList<TextChunk>() {
    private val lock = ReentrantLock()

    fun lock(): ChunkList {
      lock.lock()
      return this
    }

    fun unlock() = lock.unlock()
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<Painting> {
      override fun createFromParcel(source: Parcel) = Painting(source)
      override fun newArray(size: Int) = arrayOfNulls<Painting>(size)
    }
  }

  interface PaintingListener {
    fun onPaintChunkAdded(painting: Painting, newChunk: TextChunk)
    fun onPaintChanged(painting: Painting)
    fun onPaintChunkRemoved(painting: Painting, removedChunk: TextChunk)
    fun onPaintChunksReset(painting: Painting)
  }
}
