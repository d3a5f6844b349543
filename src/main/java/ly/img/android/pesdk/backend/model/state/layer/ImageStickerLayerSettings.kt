/*
 * Holds the editable state of one image sticker layer: its sticker asset and variant, size, colour
 * fill and background-removal flag, most of it in PropertyBuilder-delegated properties. Asset
 * changes go through updateStickerSource, which starts SetStickerSourceTask; the task works under
 * settingsLock and brackets GIF/non-GIF switches with update and rendering calls. createLayer
 * matches the current asset against its parent list, then builds an animated layer for VESDK
 * configs when that class can be loaded, else an ImageStickerLayer. The size getters derive their
 * results from stickerSizeValue and serializeAspect.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.AnimatedStickerGlLayer
import ly.img.android.pesdk.backend.layer.ImageStickerLayer
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.config.StickerAsset
import ly.img.android.pesdk.backend.model.config.StickerAssetList
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.MathUtils

import backgroundremoval.BackgroundRemovalState
import config.ConfigOption
import config.ConfigType

open class ImageStickerLayerSettings @Keep constructor(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {

  private var stickerSizeValue: Double by PropertyBuilder(
      0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
      null, null, null, null, null
  )

  /**
   * Only the returned value is clamped, not the stored size; e.g. a stored 3.0 reads as 2.5 and
   * 0.01 as 0.05 with the default bounds.
   */
  val clampedSize: Double
    get() = MathUtils.clamp(stickerSizeValue, minStickerScale, maxStickerScale)

  val fillMode: FillMode
    get() = when {
      // Ink is checked first, so a sticker with both ink and tint set is SOLID. Because 0 means
      // none, an ink or tint whose int value is 0 counts as no fill.
      inkColorValue != 0 -> FillMode.SOLID
      tintColorValue != 0 -> FillMode.COLORIZED
      else -> FillMode.NONE
    }

  enum class FillMode(val id: String) {
    NONE("none"), SOLID("solid"), COLORIZED("colorized")
  }

  /**
   * Holds either a single asset or a StickerAssetList whose entries are the variants;
   * currentConfig picks the entry that is used.
   */
  open var stickerConfigValue: StickerAsset? by PropertyBuilder(
      null, StickerAsset::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf<String>(),
      null, null, null, null, null
  )

  /** The colour that fills the sticker's shape (a solid sticker); 0 for none. */
  private var inkColorValue: Int by PropertyBuilder(
      0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
      arrayOf("ImageStickerLayerSettings.COLOR_FILTER"),
      null, null, null, null, null
  )

  /** The colour that tints the sticker's image (a colorized sticker); 0 for none. */
  private var tintColorValue: Int by PropertyBuilder(
      0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
      arrayOf("ImageStickerLayerSettings.COLOR_FILTER"),
      null, null, null, null, null
  )

  fun getInkColor(): Int = inkColorValue

  fun setInkColor(color: Int) {
    inkColorValue = color
  }

  fun getTintColor(): Int = tintColorValue

  fun setTintColor(color: Int) {
    tintColorValue = color
  }

  var variantIndex: Int
    get() = variantValue
    set(value) {
      // Negative input becomes 0. There is no upper bound here; nextVariant and the source task
      // keep the index below variantCount by modulo.
      variantValue = value.coerceAtLeast(0)
    }

  var serializeAspect: Double by PropertyBuilder(
      1.0, Double::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(),
      null, null, null, null, null
  )

  private var variantValue: Int by PropertyBuilder(
      0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
      null, null, null, null, null
  )

  /**
   * Plain field, not a delegated property; it is set from the asset's count in the constructor,
   * the source task and createLayer.
   */
  private var variantCount = 1
  val hasVariants get() = variantCount > 1

  fun nextVariant() {
    // Wraps around, e.g. with 3 variants index 2 goes to 0; the CONFIG reset afterwards tells
    // listeners the shown asset changed.
    variantIndex = (variantIndex + 1) % variantCount
    notifyConfigChanged()
  }

  fun notifyConfigChanged() {
    reset("ImageStickerLayerSettings.CONFIG")
  }

  /**
   * Together with getScaledSize this keeps scaled = unscaled × serializeAspect in both branches.
   * E.g. size 0.75 at aspect 1.5 gives unscaled 0.5 and scaled 0.75, while aspect 0.5 gives
   * unscaled 0.75 and scaled 0.375.
   */
  fun getUnscaledSize(): Double = if (serializeAspect < 1.0) {
    stickerSizeValue
  } else {
    stickerSizeValue / serializeAspect
  }

  fun getScaledSize(): Double = if (serializeAspect < 1.0) {
    stickerSizeValue * serializeAspect
  } else {
    stickerSizeValue
  }

  override fun getDefaultScale(): Float = 1f

  var removeBackground: Boolean by PropertyBuilder(
      false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
      arrayOf("ImageStickerLayerSettings.REMOVE_BACKGROUND"),
      null, null, null, null, null
  )

  fun toggleRemoveBackground() {
    removeBackground = !removeBackground
  }

  /**
   * Plain field; only YES and NO fire a reset, so going back to UNKNOWN is stored without any
   * event.
   */
  var backgroundRemovalState = BackgroundRemovalState.UNKNOWN
    set(value) {
      field = value
      if (backgroundRemovalState == BackgroundRemovalState.YES) {
        reset("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED")
      } else if (backgroundRemovalState == BackgroundRemovalState.NO) {
        reset("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED")
      }
    }

  @Keep
  constructor(stickerConfig: StickerAsset) : this() {
    stickerConfigValue = stickerConfig
    // Setting the count here lets hasVariants and nextVariant work before a layer is created.
    variantCount = stickerConfig.count
  }

  /**
   * Moves the start point, size and rotation together, marks the position as set and returns this
   * so calls can be chained.
   */
  open fun setPosition(x: Double, y: Double, rotation: Float, size: Double): ImageStickerLayerSettings {
    startScreenX = x
    startScreenY = y
    stickerSizeValue = size
    setRotation(rotation)
    hasInitialPosition = true
    reset("ImageStickerLayerSettings.SpriteLayer.POSITION")
    reset("ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID")
    return this
  }

  override val toolId: String?
    get() = "imgly_tool_sticker_options"

  /**
   * Always reports changes, whatever the state holds.
   */
  override fun hasChanges(): Boolean = true

  final override val isAllowed get() = supports(ConfigOption.STICKER)

  override fun getVersion() = 4

  override fun isFixedAspect() = false

  override fun describeContents() = 0

  public override fun clone(): Any = super.clone()

  ///////////////////////////////////////////////////////////////////////////
  //// IMPLEMENTATION
  ///////////////////////////////////////////////////////////////////////////

  companion object {

    // Mutable companion fields shared by every instance, so changing them changes clampedSize for
    // all stickers.
    @JvmField
    var minStickerScale = 0.05

    @JvmField
    var maxStickerScale = 2.5

    @JvmField
    val CREATOR = object : Parcelable.Creator<ImageStickerLayerSettings> {
      override fun createFromParcel(source: Parcel) = ImageStickerLayerSettings(source)
      override fun newArray(size: Int): Array<ImageStickerLayerSettings?> = arrayOfNulls(size)
    }

    private val placeholderConfig = StickerAsset("sticker_not_loaded", ImageSource.create(R.drawable.imgly_icon_wait))
  }

  /**
   * A list resolves to its entry at variantIndex; any other value is returned as is. This throws
   * if stickerConfigValue is still null.
   */
  open val currentConfig: StickerAsset
    get() = ((stickerConfigValue as? StickerAssetList)?.getAsset(variantIndex)
        ?: stickerConfigValue!!)

  private val settingsLock = ReentrantLock()

  /**
   * If the asset's parentId names a StickerAssetList in AssetConfig that holds an asset with the
   * same id, variantIndex is set to that position as a side effect and the list is returned.
   * Otherwise the asset itself is returned.
   */
  private fun findVariantInParent(asset: StickerAsset): StickerAsset {
    asset.parentId?.let {
      val parent = getStateModel(AssetConfig::class.java).findAssetById(StickerAsset::class.java, it) as? StickerAssetList
      parent?.let {
        for (idx in 0 until parent.count) {
          if (parent.getAsset(idx).getId() == asset.getId()) {
            variantIndex = idx
            return parent
          }
        }
      }
    }

    return asset
  }

  private class SetStickerSourceTask(tag: String, val settings: ImageStickerLayerSettings, val rawValue: StickerAsset) : ThreadUtils.Task(tag) {
    override fun run() {
      settings.settingsLock.withLock {
        val configValue = settings.findVariantInParent(rawValue)
        // Switching between GIF and non-GIF sources needs the layer to be rebuilt.
        val rendering = settings.stickerConfigValue != null &&
            (configValue.stickerSource.imageFormat == ImageFileFormat.GIF) !=
            (settings.stickerConfigValue?.stickerSource?.imageFormat == ImageFileFormat.GIF)

        if (rendering) {
          // The inherited lock is taken after beginUpdate and released before endUpdate, so it
          // covers only the value and count change below.
          settings.beginUpdate()
          settings.lock.lock()
          settings.beginRendering()
        }

        settings.stickerConfigValue = configValue
        settings.variantCount = configValue.count
        // Keeps the index inside the new asset's range; e.g. index 4 with a new count of 3 becomes
        // 1.
        settings.variantIndex %= configValue.count

        if (rendering) {
          settings.lock.unlock()
          settings.endUpdate()
        }

        // Fired after the inherited lock is released but still inside settingsLock, so listeners
        // see the new asset, count and index together.
        settings.reset("ImageStickerLayerSettings.CONFIG")
      }
    }
  }

  open fun updateStickerSource(rawValue: StickerAsset) {
    // System.identityHashCode(null) is 0, so every task gets the same name.
    val taskName = "Set_Sticker_Source" + System.identityHashCode(null)
    SetStickerSourceTask(taskName, this, rawValue).start()
  }

  /**
   * Prefixes the class name, matching the literal event names passed to reset in this class.
   */
  override fun qualifyEvent(event: String): String = "ImageStickerLayerSettings.$event"

  override fun createLayer(): Layer {
    // findVariantInParent may already change variantIndex here. When the asset belongs to a parent
    // list, swapping the stored value is left to the background task, so stickerConfigValue is
    // still the old asset when the layer below is built.
    var stickerConfig = findVariantInParent(currentConfig)
    if (stickerConfig != currentConfig) {
      updateStickerSource(stickerConfig)
    } else {
      variantCount = stickerConfigValue!!.count
    }

    if (configType == ConfigType.VESDK) {
      // The animated sticker layer may be missing from the build.
      try {
        // Only LinkageError is caught; other reflection exceptions from the lookup or newInstance
        // are not caught here.
        val gifLayerConstructor = AnimatedStickerGlLayer::class.java
            .getConstructor(
                StateHandler::class.java,
                ImageStickerLayerSettings::class.java
            )

        return gifLayerConstructor.newInstance(getStateHandler()!!, this) as Layer
      } catch (ignore: LinkageError) {
      }
    }

    // Used for non-VESDK configs and whenever the animated layer could not be linked.
    return ImageStickerLayer(getStateHandler()!!, this)
  }
}
