/*
 * Renders the view's text as one vector path centered in the view, in place of the normal text
 * layout. draw strips unsupported characters and falls back to a default string when the result is
 * blank. It then builds the path at ten times the text size and scales the canvas back down.
 * filterText remembers its last input, so repeated draws of the same text skip the regex.
 */
package ly.img.android.pesdk.ui.model

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import java.util.regex.Pattern

import transform.FrameRect

import text.TextIds

open class FontStyleTextView @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        AppCompatTextView(context, attrs, defStyle) {
    val drawBounds: FrameRect = FrameRect.obtain()
    val defaultText = resources.getText(TextIds.defaultText).toString()
    /**
     * Matches any character that is not a letter, number, punctuation or separator, so such
     * characters are removed.
     */
    val textRegex = "[^\\p{L}\\p{N}\\p{P}\\p{Z}]"
    val drawPaint = TextPaint().apply { style = Paint.Style.FILL }
    val drawPath = Path()

    var cachedResult = ""
    var cachedText: CharSequence? = null

    init {
        includeFontPadding = false
        // Below API 28 the view draws in a software layer; from API 28 on it uses a hardware
        // layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
    }

    final override fun setLayerType(layerType: Int, paint: Paint?) {
        super.setLayerType(layerType, paint)
    }

    override fun draw(canvas: Canvas) {
        // Ensure set data
        drawPaint.color = textColors.getColorForState(drawableState, textColors.defaultColor)
        drawPaint.typeface = typeface

        // Generate vector path, the text is scaled up by 10 and scaled back down when drawing
        drawPaint.textSize = textSize * 10

        val text = filterText(text)
        val mText = text.takeUnless { it.isBlank() } ?: defaultText

        drawPaint.getTextPath(mText, 0, mText.length, 0f, 0f, drawPath)
        drawPath.computeBounds(drawBounds, false)

        // Draw the vector text centered in the view
        canvas.scale(1/10f, 1/10f, width / 2f, height / 2f)
        // Shifts the path bounds so their middle sits on the scale pivot. Example: a width of 100
        // and bounds 10..210 give an x shift of -60, and after the 1/10 scale the text spans
        // 40..60.
        canvas.translate(-drawBounds.left + (width - (drawBounds.right - drawBounds.left)) / 2f, -drawBounds.top + (height - (drawBounds.bottom - drawBounds.top)) / 2f)
        canvas.drawPath(drawPath, drawPaint)
    }

    fun filterText(text: CharSequence): String {
        // cachedText starts null, so the first call always runs the regex; the check compares with
        // equals.
        if (text == cachedText) {
            return cachedResult
        }
        return Pattern.compile(textRegex).matcher(text).replaceAll("")
                .also {
                    cachedText = text
                    cachedResult = it
                }
    }
}
