/*
 * Overlay layer settings keep asset, blend mode and opacity in private delegated properties,
 * behind read-only getters and explicit setters. Each setter adds an event name to pendingEvents
 * only when the new value differs, and applyChanges later dispatches each collected name once, in
 * the order first set. The layer is a persistent OverlayLayer with priority 0, enabled only where
 * OVERLAY is supported.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.export.AssetMode
import config.ConfigOption
import ly.img.android.pesdk.backend.layer.OverlayLayer
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * The overlay drawn over the image: its asset, blend mode and opacity. The setters only store the
 * values; [applyChanges] tells the layer what changed ("OverlaySettings.BACKDROP" for the asset,
 * "OverlaySettings.BLEND_MODE", "OverlaySettings.INTENSITY" for the opacity).
 */
open class OverlaySettings : AbsLayerSettings {
  constructor() : super()

  protected constructor(parcel: Parcel) : super(parcel)

  /**
   * The event list given here is empty; these values announce changes only through pendingEvents
   * and applyChanges.
   */
  private var overlayAssetValue: OverlayAsset by PropertyBuilder(OverlayAsset.NONE, OverlayAsset::class.java, RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)

  private var blendModeValue: AssetMode by PropertyBuilder(AssetMode.NORMAL, AssetMode::class.java, RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)

  private var opacityValue: Float by PropertyBuilder(1.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)

  /** The events of the values set since the last [applyChanges]. */
  private val pendingEvents = LinkedHashSet<String>()

  val overlayAsset: OverlayAsset
    get() = overlayAssetValue

  val blendMode: AssetMode
    get() = blendModeValue

  val opacity: Float
    get() = opacityValue

  fun setOverlayAsset(asset: OverlayAsset) {
    // The comparison runs before the assignment, so setting the current asset again queues
    // nothing, while setting A and then back to the old asset leaves BACKDROP queued.
    if (asset != overlayAssetValue) pendingEvents.add("OverlaySettings.BACKDROP")
    overlayAssetValue = asset
  }

  fun setBlendMode(mode: AssetMode) {
    if (mode != blendModeValue) pendingEvents.add("OverlaySettings.BLEND_MODE")
    blendModeValue = mode
  }

  fun setOpacity(opacity: Float) {
    // A NaN opacity never equals the stored value, so it queues INTENSITY on every call.
    if (opacity != opacityValue) pendingEvents.add("OverlaySettings.INTENSITY")
    opacityValue = opacity
  }

  /** Dispatches the changes made through the setters, so the layer draws them. */
  fun applyChanges() {
    // Copying and clearing before dispatching means a setter called by a listener queues into the
    // emptied set, not the one being iterated.
    val events = ArrayList(pendingEvents)
    pendingEvents.clear()
    events.forEach { dispatchEvent(it) }
  }

  /**
   * Only the asset counts, so with no asset a changed blend mode or opacity still reads as default
   * to LayerListSettings.isDefaultLayer.
   */
  override fun hasChanges(): Boolean = overlayAssetValue != OverlayAsset.NONE

  /**
   * Throws before a state handler is attached; the layer property calls this on first use.
   */
  override fun createLayer(): Layer = OverlayLayer(getStateHandler()!!, this)

  final override val isLayerEnabled: Boolean
    get() = supports(ConfigOption.OVERLAY)

  override val toolId: String
    get() = "imgly_tool_overlay"

  override val isPersistent: Boolean
    get() = true

  /**
   * With priority 0, LayerListSettings.addLayer inserts the overlay below any layer whose priority
   * is higher or null.
   */
  override val priority: Int
    get() = 0

  public override fun clone(): Any = super.clone()

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<OverlaySettings> = object : Parcelable.Creator<OverlaySettings> {
      override fun createFromParcel(source: Parcel) = OverlaySettings(source)

      override fun newArray(size: Int) = arrayOfNulls<OverlaySettings?>(size)
    }
  }
}
