package ly.img.android.pesdk.utils

import android.graphics.ColorMatrix

/** A colour matrix that keeps the colours and scales the alpha by [opacity]. */
fun generateOpacityMatrix(opacity: Float): ColorMatrix = ColorMatrix().apply { setScale(1f, 1f, 1f, opacity) }
