package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.export.ExportPolicy
import app.export.OutputFormat
import app.export.SourceType
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Where and how the editor saves its result.
 */
open class SaveSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

  /** Where the result goes: a temporary file, the [userUri] or the gallery. */
  var sourceType: SourceType by PropertyBuilder(
    SourceType.TEMP, SourceType::class.java, RevertStrategy.NONE, false, arrayOf<String>(), null, null, null, null, null
  )

  /** The gallery folder of a [SourceType.GALLERY_URI] result. */
  var directory: String? by PropertyBuilder<String?>(
    null, String::class.java, RevertStrategy.NONE, false, arrayOf<String>(), null, null, null, null, null
  )

  /** The file name of a gallery result, without extension; null for the current time. */
  var fileName: String? by PropertyBuilder<String?>(
    null, String::class.java, RevertStrategy.NONE, false, arrayOf<String>(), null, null, null, null, null
  )

  /** The target of a [SourceType.USER_URI] result. */
  var userUri: Uri? by PropertyBuilder<Uri?>(
    null, Uri::class.java, RevertStrategy.NONE, false, arrayOf<String>(), null, null, null, null, null
  )

  var outputFormat: OutputFormat by PropertyBuilder(
    OutputFormat.AUTO, OutputFormat::class.java, RevertStrategy.NONE, false, arrayOf<String>(), null, null, null, null, null
  )

  var exportPolicy: ExportPolicy by PropertyBuilder(
    ExportPolicy.EXPORT_ALWAYS, ExportPolicy::class.java, RevertStrategy.NONE, false, arrayOf<String>(), null, null, null, null, null
  )

  public override fun clone(): Any = super.clone()

  companion object {
    /** @return what turns a file name into the name the result is saved under */
    @JvmStatic
    fun fileNameGenerator(): (String) -> String = { it }

    @JvmField
    val CREATOR: Parcelable.Creator<SaveSettings> = object : Parcelable.Creator<SaveSettings> {
      override fun createFromParcel(source: Parcel) = SaveSettings(source)
      override fun newArray(size: Int) = arrayOfNulls<SaveSettings>(size)
    }
  }
}
