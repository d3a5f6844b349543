package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class LoadSettings : ImglySettings {
  constructor() : super() {}

  protected constructor(parcel: Parcel) : super(parcel) {}

  /** A URI to the source.  */
  var source: Uri? by PropertyBuilder<Uri?>(null, Uri::class.java, RevertStrategy.PRIMITIVE, false, arrayOf(
      "LoadSettings.SOURCE"), null, null, null, null, null)

  public override fun clone(): Any {
    return super.clone()
  }

  /**
   * Load settings always report themselves as not cacheable.
   */
  override val isCacheable: Boolean
    get() = false

  companion object {
    /**
     * Create a Composition URI
     *
     * @param width           width in px of the video canvas
     * @param height          height in px of the video canvas
     * @param framesPerSecond frame rate of the composition
     */
    fun createCompositionUri(width: Int, height: Int, framesPerSecond: Int): Uri {
      return Uri.parse("VESDK://composition_video?width=$width&height=$height&fps=$framesPerSecond")
    }

    @Suppress("unused")
    @JvmField
    val CREATOR: Parcelable.Creator<LoadSettings> = object : Parcelable.Creator<LoadSettings> {
      override fun createFromParcel(source: Parcel): LoadSettings {
        return LoadSettings(source)
      }

      override fun newArray(size: Int): Array<LoadSettings?> {
        return arrayOfNulls(size)
      }
    }
  }
}
