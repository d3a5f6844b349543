package ly.img.android.pesdk.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Decodes the drawable [resId] into a Bitmap.
 */
fun Resources.decodeBitmap(resId: Int): Bitmap = BitmapFactory.decodeResource(this, resId)
