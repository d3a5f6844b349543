package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import config.ConfigOption
import ly.img.android.pesdk.backend.layer.FocusLayer
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils

open class FocusSettings : AbsLayerSettings {
  constructor() : super() {}

  protected constructor(parcel: Parcel) : super(parcel) {}

  companion object {
    /** The lower bound of the inner radius.  */
    private val MIN_RADIUS = 0.01

    @Suppress("unused")
    @JvmField
    val CREATOR: Parcelable.Creator<FocusSettings> = object : Parcelable.Creator<FocusSettings> {
      override fun createFromParcel(source: Parcel): FocusSettings {
        return FocusSettings(source)
      }

      override fun newArray(size: Int): Array<FocusSettings?> {
        return arrayOfNulls(size)
      }
    }
  }

  var focusAngle: Float by PropertyBuilder(0.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)
    private set

  var focusX: Double by PropertyBuilder(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)
    private set

  var focusY: Double by PropertyBuilder(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)
    private set

  /** The raw inner radius, clamped by [innerRadius].  */
  private var focusInnerRadiusValue: Double by PropertyBuilder(0.25, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)

  /** The raw outer radius, clamped by [outerRadius].  */
  private var focusOuterRadiusValue: Double by PropertyBuilder(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)

  /**
   * The intensity of the mask, which widens the gradient.
   */
  var intensity: Float by PropertyBuilder(0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(
          "FocusSettings.INTENSITY"), null, null, null, null, null)

  var focusMode: MODE by PropertyBuilder(MODE.NO_FOCUS, MODE::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(
          "FocusSettings.MODE"), null, null, null, null, null)

  override fun restoreDefaults() {
    super.restoreDefaults()

    // When the focus feature is unavailable, every focus value keeps its current state.
    if (isLayerEnabled) {
      focusX = 0.5
      focusY = 0.5
      focusMode = MODE.NO_FOCUS
      intensity = 0.5f
      focusAngle = 0f
      focusInnerRadiusValue = 0.25
      focusOuterRadiusValue = 0.50
    }
  }

  /**
   * Stored values are clamped to [0.01, 1.5] when read. For example, a raw 0 reads as 0.01 and a
   * raw 2.0 reads as 1.5.
   */
  val innerRadius: Double
    get() = MathUtils.clamp(focusInnerRadiusValue, MIN_RADIUS, 1.5)

  /**
   * Returns the outer radius
   */
  val outerRadius: Double
    get() {
      val innerRadius = innerRadius
      val outerRadius = focusOuterRadiusValue

      // Keeps the outer radius at least intensity / 20 beyond the clamped inner radius and at most
      // 2.5. With inner 0.25 and intensity 0.5 the lower bound is 0.275, so a raw 0.26 reads as
      // 0.275.
      return MathUtils.clamp(
        outerRadius,
        innerRadius + intensity / 20,
        2.5
      )
    }

  /**
   * Configure the Focus
   *
   * @param x           coordinates of the circle where the mask should have no gradients
   * @param y           coordinates of the circle where the mask should have no gradients
   * @param angle       the rotation of the ellipse
   * @param innerRadius the radius where no gradient appear
   * @param outerRadius the radius where the gradient ends
   * @return the settings instance
   */
  fun configureFocus(x: Double, y: Double, angle: Float, innerRadius: Double, outerRadius: Double): FocusSettings {
    focusX = x
    focusY = y
    focusAngle = angle
    // Radii are stored raw here. Range limits apply only when they are read through innerRadius
    // and outerRadius.
    focusInnerRadiusValue = innerRadius
    focusOuterRadiusValue = outerRadius
    // Both events fire only after every field is written, so a listener for either event sees the
    // new position and the new radii together.
    dispatchEvent("FocusSettings.POSITION")
    dispatchEvent("FocusSettings.GRADIENT_RADIUS")
    return this
  }

  /**
   * Checks whether the focus feature is available
   */
  final override val isLayerEnabled: Boolean
    get() = supports(ConfigOption.FOCUS)

  /**
   * Creates the corresponding layer
   */
  override fun createLayer(): Layer {
    // Throws if no settings handler has been attached yet.
    return FocusLayer(stateHandler!!)
  }

  override val toolId: String?
    get() = null

  override val isPersistent: Boolean
    get() = true

  override fun clone(): Any {
    return super.clone()
  }

  enum class MODE {
    NO_FOCUS,
    RADIAL,
    MIRRORED,
    LINEAR,
    GAUSSIAN
  }

  override val priority: Int?
    get() = 0
}
