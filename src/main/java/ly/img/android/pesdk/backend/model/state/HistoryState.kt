package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.Settings

/**
 * Undo and redo of settings models, per history level. Each level holds a list of snapshots and a
 * current position in it; a tool panel works on its own level, its parent on the level below.
 */
class HistoryState : ImglyState() {

  private class Snapshot(val dumps: Map<Class<out Settings<*>>, Array<Any?>>)

  private class Level {
    val snapshots = ArrayList<Snapshot>()
    var index = -1
  }

  private val levels = HashMap<Int, Level>()

  var currentLevel = 0
  var undoLevel = 0
  var redoLevel = 0

  private fun level(level: Int) = levels.getOrPut(level) { Level() }

  private fun snapshot(settings: Array<out Class<out Settings<*>>>) = Snapshot(
    settings.mapNotNull { clazz ->
      val model = getStateModel(clazz)
      if (model is ImglySettings && model.isHistoryEnabled()) clazz to model.toDumpArray() else null
    }.toMap()
  )

  private fun restore(snapshot: Snapshot, settings: Array<out Class<out Settings<*>>>? = null) {
    for ((clazz, dump) in snapshot.dumps) {
      if (settings == null || clazz in settings) {
        (getStateModel(clazz) as ImglySettings).differsFrom(dump)
      }
    }
  }

  /**
   * Adds the current values of the settings as a new step of the level; steps to redo are dropped.
   */
  @Synchronized
  fun save(level: Int, settings: Array<out Class<out Settings<*>>>) {
    val history = level(level)
    while (history.snapshots.size > history.index + 1) {
      history.snapshots.removeAt(history.snapshots.size - 1)
    }
    history.snapshots.add(snapshot(settings))
    history.index = history.snapshots.size - 1
    dispatchEvent("HistoryState.HISTORY_CREATED")
  }

  /**
   * Starts the level anew with the current values as its first step.
   */
  @Synchronized
  fun saveAt(level: Int, settings: Array<out Class<out Settings<*>>>) {
    levels.remove(level)
    save(level, settings)
  }

  /**
   * Saves the values as they are before a tool opens a higher level, if the level holds none yet.
   */
  @Synchronized
  fun saveBefore(level: Int, settings: Array<out Class<out Settings<*>>>) {
    if (level(level).snapshots.isEmpty()) {
      save(level, settings)
    }
  }

  fun canUndo(level: Int): Boolean = synchronized(this) { level(level).index > 0 }

  fun canRedo(level: Int): Boolean = synchronized(this) { level(level).let { it.index < it.snapshots.size - 1 } }

  /**
   * Restores the previous step of the level, for the given settings.
   */
  fun undo(level: Int, settings: Array<out Class<out Settings<*>>>) {
    synchronized(this) {
      val history = level(level)
      if (history.index <= 0) return
      history.index--
      restore(history.snapshots[history.index], settings)
    }
    dispatchEvent("HistoryState.UNDO")
  }

  /**
   * Restores the next step of the level.
   */
  fun redo(level: Int) {
    synchronized(this) {
      val history = level(level)
      if (history.index >= history.snapshots.size - 1) return
      history.index++
      restore(history.snapshots[history.index])
    }
    dispatchEvent("HistoryState.REDO")
  }

  /**
   * Restores the first step of the level, the values it started with, and drops its other steps.
   */
  fun revertTo(level: Int) {
    synchronized(this) {
      val history = levels[level] ?: return
      val first = history.snapshots.firstOrNull() ?: return
      restore(first)
      history.snapshots.retainAll(listOf(first))
      history.index = 0
    }
    dispatchEvent("HistoryState.UNDO")
  }
}
