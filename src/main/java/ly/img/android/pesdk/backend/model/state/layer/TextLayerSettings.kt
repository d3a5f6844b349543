/*
 * Holds the state of one text layer on top of the sprite layer settings. It gives fixed answers to
 * the layer queries and keeps a text style config, a text size and a sticker width. Those three
 * values are delegated to PropertyBuilder, and changes to them go with reset calls whose event
 * names carry the "TextLayerSettings." prefix that qualifyEvent also adds. configure places a new
 * text layer in one step, and CREATOR restores instances from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import ly.img.android.pesdk.backend.layer.FlipTransformTargetB
import ly.img.android.pesdk.backend.model.config.TextStyleConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils

import config.ConfigOption

/**
 * The [TextLayerSettings] holds the state of one [FlipTransformTargetB] with a text.
 */
open class TextLayerSettings @Keep constructor(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {
  override val priority: Int?
    get() = 12

  override fun getToolOptionsId(): String = "imgly_tool_text_options"

  override fun isTextEditable(): Boolean = true

  /**
   * Final, so subclasses cannot change it; the answer depends only on whether the config option
   * TEXT is supported.
   */
  final override fun isTextType(): Boolean = supports(ConfigOption.TEXT)

  override fun isResizable(): Boolean = false

  override fun getDefaultScale(): Float = 1f

  override fun createLayer(): FlipTransformTargetB {
    // The !! throws when no state handler is set, so the layer can only be created once these
    // settings are attached to one.
    return FlipTransformTargetB(stateHandler!!, this)
  }

  @Keep
  constructor(stickerConfig: TextStyleConfig) : this() {
    // The primary constructor runs first with a null parcel, and the given config then replaces
    // the NO_CONFIG default.
    this.stickerConfig = stickerConfig
  }

  //region StickerConfig
  var stickerConfig: TextStyleConfig by PropertyBuilder(
      TextStyleConfig.NO_CONFIG,
      TextStyleConfig::class.java,
      RevertStrategy.CLONE_REVERT,
      true,
      arrayOf("TextLayerSettings.CONFIG"),
      null,
      null,
      null,
      null,
      null
  )

  /** The style of the text, the same config as [stickerConfig]. */
  val textStyle: TextStyleConfig
    get() = stickerConfig

  open fun resetConfig() {
    reset("TextLayerSettings.CONFIG")
  }
  //endregion

  //region TextSize
  private var stickerTextSizeValue: Double by PropertyBuilder(
      0.05,
      Double::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf<String>(),
      null,
      null,
      null,
      null,
      null
  )
  /**
   * Returns the text size clamped between [minTextSize] and [maxTextSize].
   */
  fun getScaledTextSize(): Double = MathUtils.clamp(stickerTextSizeValue, minTextSize, maxTextSize)
  //endregion


  //region StickerWidth
  private var stickerWidthValue: Double by PropertyBuilder(
      -1.0,
      Double::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf<String>(),
      null,
      null,
      null,
      null,
      null
  )

  fun setStickerWidth(value: Double) {
    stickerWidthValue = value
    // Both resets run on every set, even when the width is unchanged.
    reset("TextLayerSettings.BOUNDING_BOX")
    reset("TextLayerSettings.SpriteLayer.PLACEMENT_INVALID")
  }

  fun getStickerWidth(): Double = stickerWidthValue

  open fun configure(
      startPosX: Double,
      startPosY: Double,
      artScale: Float,
      minTextSize: Double,
      minStickerWidth: Double
  ): TextLayerSettings {
    setMatrixDirty(true)
    startScreenX = startPosX
    startScreenY = startPosY
    scale = artScale

    if (stickerTextSizeValue != minTextSize) {
      // The parameter shadows the companion field, so the bound is reached through the class name;
      // an argument of 0.005 is stored as 0.01.
      stickerTextSizeValue = MathUtils.clamp(minTextSize, TextLayerSettings.minTextSize, maxTextSize)
      reset("TextLayerSettings.TEXT_SIZE")
    }
    // Width grows by the ratio of stored to requested size: with 0.005 requested and 0.01 stored
    // it is 2 × minStickerWidth, and without clamping it is just minStickerWidth.
    stickerWidthValue = (stickerTextSizeValue / minTextSize) * minStickerWidth

    reset("TextLayerSettings.SpriteLayer.POSITION")
    reset("TextLayerSettings.BOUNDING_BOX")
    reset("TextLayerSettings.SpriteLayer.PLACEMENT_INVALID")
    return this
  }

  //endregion

  override fun qualifyEvent(event: String): String = "TextLayerSettings.$event"

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any = super.clone()


  /**
   * minTextSize and maxTextSize are mutable and shared by every instance; getScaledTextSize and
   * configure read them on each call.
   */
  companion object {

    /**
     * Lower bound the text size is clamped to.
     */
    @JvmField
    var minTextSize = 0.01

    /**
     * Upper bound the text size is clamped to.
     */
    @JvmField
    var maxTextSize = 1.5

    @JvmField
    val CREATOR: Parcelable.Creator<TextLayerSettings> = object : Parcelable.Creator<TextLayerSettings> {
      override fun createFromParcel(source: Parcel): TextLayerSettings = TextLayerSettings(source)
      override fun newArray(size: Int) = arrayOfNulls<TextLayerSettings>(size)
    }
  }
}
