package ly.img.android.pesdk.ui.widgets

import android.content.Context

/**
 * Reads a widget's theme attributes; a value put by the code wins over the theme's.
 */
class ThemeReader(private val context: Context) {
  private val values = HashMap<Int, Any>()

  fun putValue(attr: Int, value: Boolean) {
    values[attr] = value
  }

  fun getBoolean(attr: Int, default: Boolean): Boolean {
    (values[attr] as? Boolean)?.let { return it }
    val array = context.obtainStyledAttributes(intArrayOf(attr))
    try {
      return array.getBoolean(0, default)
    } finally {
      array.recycle()
    }
  }
}
