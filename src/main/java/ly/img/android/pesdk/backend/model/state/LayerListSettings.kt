package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.locks.ReentrantReadWriteLock
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The layers of the image, bottom first, and the one that is selected.
 * "LayerListSettings.LAYER_LIST" follows a change of the list, "LayerListSettings.SELECTED_LAYER"
 * a change of the selection.
 */
open class LayerListSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

  private val listLock = ReentrantReadWriteLock(true)

  val layerSettingsList: MutableList<AbsLayerSettings> by PropertyBuilder<MutableList<AbsLayerSettings>>(
    ArrayList(), ArrayList::class.java, RevertStrategy.SETTINGS_LIST_REVERT, true,
    arrayOf("LayerListSettings.LAYER_LIST"), null, null, null, null, null
  )

  /** The selected layer, or null. */
  var selected: AbsLayerSettings? = null
    set(value) {
      if (field !== value) {
        field = value
        dispatchEvent("LayerListSettings.SELECTED_LAYER")
      }
    }

  /**
   * Attaches the layers that came with the settings list to the editor's handler.
   */
  fun setup() {
    val stateHandler = getStateHandler() ?: return
    acquireLock()
    try {
      layerSettingsList.forEach { it.initStateHandler(stateHandler) }
    } finally {
      releaseLock()
    }
    // The layers that every editor shows while their feature is on.
    listOf(stateHandler[OverlaySettings::class], stateHandler[BrushSettings::class], stateHandler[FrameSettings::class]).forEach {
      if (it.isLayerEnabled) addLayer(it)
    }
  }

  /** Holds the list still while the caller goes through [layerSettingsList]. */
  fun acquireLock() = listLock.readLock().lock()

  fun releaseLock() = listLock.readLock().unlock()

  private inline fun change(block: MutableList<AbsLayerSettings>.() -> Unit) {
    listLock.writeLock().lock()
    try {
      layerSettingsList.block()
    } finally {
      listLock.writeLock().unlock()
    }
    dispatchEvent("LayerListSettings.LAYER_LIST")
  }

  /**
   * Adds the layer above the layers of its priority or lower.
   */
  fun addLayer(layer: AbsLayerSettings) {
    getStateHandler()?.let { layer.initStateHandler(it) }
    change {
      if (!contains(layer)) {
        val priority = layer.priority ?: Int.MAX_VALUE
        val index = indexOfFirst { (it.priority ?: Int.MAX_VALUE) > priority }
        if (index < 0) add(layer) else add(index, layer)
      }
    }
  }

  fun addLayerAndSelect(layer: AbsLayerSettings) {
    addLayer(layer)
    selected = layer
  }

  /**
   * Adds and selects the layer, as a new step of the history.
   */
  fun addLayerWithHistory(layer: AbsLayerSettings) {
    addLayerAndSelect(layer)
    getState(HistoryState::class.java).save(0, arrayOf(LayerListSettings::class.java))
  }

  fun removeLayer(layer: AbsLayerSettings) {
    if (selected === layer) selected = null
    change { remove(layer) }
  }

  /** Tells that the layer's values changed. */
  fun updateLayer(layer: AbsLayerSettings) {
    if (layer in layerSettingsList) dispatchEvent("LayerListSettings.LAYER_LIST")
  }

  /**
   * Adds a copy of the layer above it and selects the copy.
   */
  fun duplicateLayer(layer: AbsLayerSettings) {
    addLayerAndSelect(layer.clone() as AbsLayerSettings)
  }

  /** Moves the layer above the others of its priority. */
  fun bringToFront(layer: AbsLayerSettings) {
    change {
      if (remove(layer)) {
        val priority = layer.priority ?: Int.MAX_VALUE
        val index = indexOfFirst { (it.priority ?: Int.MAX_VALUE) > priority }
        if (index < 0) add(layer) else add(index, layer)
      }
    }
  }

  /** True if the layer's place is locked: a layer that the list does not hold. */
  fun isLayerLocked(layer: AbsLayerSettings?): Boolean = layer != null && layer !in layerSettingsList

  fun isTopLayer(layer: AbsLayerSettings?): Boolean = layer != null && layerSettingsList.lastOrNull() === layer

  /** True if there is no layer, or it holds nothing to reset. */
  fun isDefaultLayer(layer: AbsLayerSettings?): Boolean = layer == null || !layer.hasChanges()

  public override fun clone(): Any = super.clone()

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<LayerListSettings> = object : Parcelable.Creator<LayerListSettings> {
      override fun createFromParcel(source: Parcel) = LayerListSettings(source)
      override fun newArray(size: Int) = arrayOfNulls<LayerListSettings>(size)
    }
  }
}
