/*
 * Holds the frame choice for an image: the selected FrameConfig, its scale, its group id and its
 * opacity, each stored through a PropertyBuilder delegate. Setting frameConfig copies the scale
 * and group from the config. matchFrameToTransform later uses that group to swap in a config whose
 * limit fits the current aspect ratio. The frame is drawn by a FrameLayer built from the attached
 * state handler.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import config.ConfigOption
import ly.img.android.pesdk.backend.layer.FrameLayer
import ly.img.android.pesdk.backend.model.config.FrameConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class FrameSettings : AbsLayerSettings {
  constructor() : super() {}

  constructor(parcel: Parcel) : super(parcel) {}

  companion object {
    @JvmField
    var defaultFrameScale = 1.1f

    @Suppress("unused")
    @JvmField
    val CREATOR: Parcelable.Creator<FrameSettings> = object : Parcelable.Creator<FrameSettings> {
      override fun createFromParcel(source: Parcel): FrameSettings {
        return FrameSettings(source)
      }

      override fun newArray(size: Int): Array<FrameSettings?> {
        return arrayOfNulls(size)
      }
    }
  }

  private var frameConfigValue: FrameConfig by PropertyBuilder(FrameConfig.NONE, FrameConfig::class.java, RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)

  /**
   * The selected frame config.
   *
   * Setting it also takes over the scale and group of the frame config.
   */
  var frameConfig: FrameConfig
    get() = frameConfigValue
    set(value) {
      frameConfigValue = value
      frameScale = value.scale
      // The group is kept so that matchFrameToTransform can later pick another config from the
      // same group.
      groupId = value.groupId
      dispatchEvent("FrameSettings.FRAME_CONFIG")
    }

  private var groupId: Int by PropertyBuilder(-1, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as FrameSettings
    // Config, scale and group decide equality; frameOpacity is not compared.
    if (frameConfigValue != other.frameConfigValue) return false
    if (frameScale != other.frameScale) return false
    if (groupId != other.groupId) return false
    return true
  }

  override fun hashCode(): Int {
    // Hashing on groupId alone stays consistent with equals, because equal instances always share
    // a groupId.
    return groupId
  }

  /**
   * The zoom Factor of the frame.
   */
  var frameScale: Float by PropertyBuilder(0.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(
      "FrameSettings.FRAME_SCALE"), null, null, null, null, null)

  /**
   * The opacity of the frame.
   */
  var frameOpacity: Float by PropertyBuilder(1.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(
      "FrameSettings.FRAME_OPACITY"), null, null, null, null, null)

  override fun restoreDefaults() {
    super.restoreDefaults()

    // Values are reset only when ConfigOption.FRAME is supported.
    if (isLayerEnabled) {
      frameOpacity = 1.0f
      frameScale = 0.0f
      frameConfigValue = FrameConfig.NONE
    }
  }

  /**
   * The default scale of the frame.
   */
  open val defaultScale: Float
    get() = defaultFrameScale

  /**
   * Checks whether the frame feature is available
   */
  final override val isLayerEnabled: Boolean
    get() = supports(ConfigOption.FRAME)

  /**
   * Creates the corresponding layer
   *
   * @return the instance
   */
  override fun createLayer(): FrameLayer {
    // This throws if no state handler has been attached yet.
    return FrameLayer(stateHandler!!, this)
  }

  override fun initStateHandler(stateHandler: StateHandler) {
    super.initStateHandler(stateHandler)
    // Saving after super.initStateHandler means the state is recorded only once the handler is in
    // place.
    onSaveState()
  }

  override val toolId: String
    get() = "imgly_tool_frame"

  override val isPersistent: Boolean
    get() = true

  public override fun clone(): Any {
    return super.clone()
  }

  fun matchFrameToTransform(transformSettings: TransformSettings, config: AssetConfig) {
    val ratio = transformSettings.currentAspect
    // There is nothing to do if the config is unresolved or its limit already accepts the current
    // aspect.
    if (frameConfigValue.isUnresolved || frameConfigValue.matchesLimit(transformSettings.currentAspect)) return

    // We need a frame for this transform
    val configList = config.getConfigList(FrameConfig::class.java)
    // The first config with the same group that fits the ratio wins; otherwise the first config in
    // the list is used, and first() throws if the list is empty.
    val frameConfigs = configList.find { it.groupId == groupId && it.matchesLimit(ratio) }
        ?: configList.first()
    frameConfigValue = frameConfigs
    // The backing field is written directly, so this event is dispatched here while the frame
    // scale and group stay unchanged.
    dispatchEvent("FrameSettings.FRAME_CONFIG")
  }

  override val priority: Int
    get() = 0

}
