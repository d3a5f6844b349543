/*
 * Measures itself as a square by passing one MeasureSpec for both axes: if either axis is
 * UNSPECIFIED the other axis's spec is used, otherwise the larger raw spec.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.util.AttributeSet
import android.view.View.MeasureSpec
import ly.img.android.pesdk.backend.views.abstracts.BaseView

class SquareContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : BaseView(context, attrs, defStyle) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The raw ints compare mode bits first. AT_MOST sets the sign bit, so EXACTLY always wins
        // over it: EXACTLY 300 beats AT_MOST 500. When the modes match, the larger size wins.
        val d = when {
            MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED -> heightMeasureSpec
            MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED -> widthMeasureSpec
            else -> Math.max(widthMeasureSpec, heightMeasureSpec)
        }
        super.onMeasure(d, d)
    }
}
