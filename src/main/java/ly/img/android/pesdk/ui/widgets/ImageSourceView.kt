/*
 * Keeps an image view's picture in step with an ImageSource property; each assignment stores the
 * source and replaces the shown image at once.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An image view that shows an [ImageSource].
 */
open class ImageSourceView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

  var imageSource: ImageSource? = null
    set(value) {
      field = value
      when {
        value == null -> setImageDrawable(null)
        // A nonzero resource id is preferred over the source's drawable; null clears the image.
        value.resourceId != 0 -> setImageResource(value.resourceId)
        else -> setImageDrawable(value.drawable)
      }
    }
}
