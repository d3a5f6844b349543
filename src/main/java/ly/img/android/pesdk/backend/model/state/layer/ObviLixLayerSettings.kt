/*
 * Holds the settings of a text-design layer and builds the layer that draws them. Its values are
 * delegated properties that each name a history revert strategy and the event a change raises. The
 * design, text and seed share the CONFIG event, so one listener hears every change that alters the
 * layout.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.obvilix.TextLayoutConfig
import ly.img.android.pesdk.backend.layer.ObviLixLayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * A text design layer: the text, laid out and drawn by its design ([textLayoutConfig]) with the
 * design's random choices fixed by [seed], in [textColor], or cut out of that colour when
 * [isInverted].
 */
open class ObviLixLayerSettings @Keep constructor(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {

  /**
   * Starts from the defaults of a construction without a parcel, then sets the design.
   */
  @Keep
  constructor(textLayoutConfig: TextLayoutConfig) : this() {
    this.textLayoutConfig = textLayoutConfig
  }

  /**
   * CLONE_REVERT makes the history keep a copy of the config, so later edits to the live object
   * leave the saved state as it was.
   */
  var textLayoutConfig: TextLayoutConfig? by PropertyBuilder<TextLayoutConfig?>(
      null, TextLayoutConfig::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf("ObviLixLayerSettings.CONFIG"),
      null, null, null, null, null
  )

  var text: String by PropertyBuilder(
      "", String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("ObviLixLayerSettings.CONFIG"),
      null, null, null, null, null
  )

  var textColor: Int by PropertyBuilder(
      Color.WHITE, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ObviLixLayerSettings.COLOR"),
      null, null, null, null, null
  )

  var isInverted: Boolean by PropertyBuilder(
      false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ObviLixLayerSettings.INVERT"),
      null, null, null, null, null
  )

  /** Picks the design's random choices; a new seed lays the same text out anew. */
  var seed: Long by PropertyBuilder(
      System.nanoTime(), Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ObviLixLayerSettings.CONFIG"),
      null, null, null, null, null
  )

  override val priority: Int?
    get() = 12

  override fun getToolOptionsId(): String = "imgly_tool_text_design_options"

  /**
   * Prefixes the base class events, so "SpriteLayer.POSITION" becomes
   * "ObviLixLayerSettings.SpriteLayer.POSITION".
   */
  override fun qualifyEvent(event: String): String = "ObviLixLayerSettings.$event"

  /**
   * The settings must be attached to a handler first, because a null stateHandler throws here.
   */
  override fun createLayer(): ObviLixLayer = ObviLixLayer(stateHandler!!, this)

  public override fun clone(): Any = super.clone()

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ObviLixLayerSettings> = object : Parcelable.Creator<ObviLixLayerSettings> {
      // Goes through the primary constructor, which hands the parcel on to SpriteLayerSettings.
      override fun createFromParcel(source: Parcel): ObviLixLayerSettings = ObviLixLayerSettings(source)
      override fun newArray(size: Int) = arrayOfNulls<ObviLixLayerSettings>(size)
    }
  }
}
