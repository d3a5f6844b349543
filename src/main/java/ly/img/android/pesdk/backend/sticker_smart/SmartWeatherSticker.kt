/*
 * Renders a weather sticker as a canvas image: an icon bitmap plus a temperature label, optionally
 * on a rounded colored box. calculateSize picks the sticker dimensions from the IconAlignment, and
 * draw lays out box, icon and text inside that size using the same padding. The label is built
 * once, lazily, from the weather provider held in SmartStickerConfig, and textBounds measures that
 * same string, so size and drawing agree but stay fixed after first access.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint

import androidx.annotation.Keep

import geometry.ImageSize
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.smart.WeatherProvider
import ly.img.android.R as StickerResR
import sticker.CanvasSticker
import transform.FrameRect

open class SmartWeatherSticker(
    context: Context,
    textColor: Int,
    val icon: Int,
    boxColor: Int = 0,
    val iconAlignment: IconAlignment
) : CanvasSticker(context) {

    /**
     * Resolved on first access rather than during construction, so stateHandler is only read once
     * the sticker is in use.
     */
    private val config by lazy {
        stateHandler.getStateModel(SmartStickerConfig::class.java)
    }

    val imageSource = ImageSource.create(icon).apply {
        setContext(context)
    }

    enum class IconAlignment {
        Top, Left
    }

    val drawableFont = getDrawableFont(CanvasSticker.Font.OpenSans)

    /**
     * A boxColor of 0 means no box, so no padding and no boxPaint; any other color gives 150 on
     * every side.
     */
    val padding = if (boxColor != 0) 150f else 0f

    val boxPaint = if (boxColor != 0) {
        Paint().apply {
            isAntiAlias = true
            color = boxColor
        }
    } else null

    val textPaint = TextPaint().apply {
        typeface = drawableFont.typeface
        isAntiAlias = true
        isFilterBitmap = true
        textAlign = Paint.Align.LEFT
        textSize = fontSize
        color = textColor
    }

    /**
     * Built only once, so later provider changes are not reflected unless a subclass overrides
     * generateText.
     */
    val text: String by lazy {
        generateText()
    }

    val textBounds: FrameRect by lazy {
        drawableFont.measure(text, fontSize)
    }

    private companion object {
        @Keep
        const val PROVIDER_NAME = "WeatherProvider"

        const val CORNER_RADIUS = 210f

        const val fontSize = 320f

        @JvmField
        var defaultText: (Context) -> String = { context ->
            context?.getString(StickerResR.string.pesdk_stickerMeteoConditionsLoadingLabel)
                ?: "Wait..."
        }
    }

    /**
     * Top uses a fixed 1024 width, e.g. padding 150 gives 1324 x 1347. Left puts the icon, a 45
     * gap and the text side by side, and only the icon sets the height.
     */
    override fun calculateSize(): ImageSize {
        return when (iconAlignment) {
            IconAlignment.Top ->
                ImageSize(
                    (1024 + 1 * padding * 2).roundToInt(),
                    (1024 + 23 + 1 * padding * 2).roundToInt()
                )
            IconAlignment.Left -> {
                val imageSize = imageSource.size
                ImageSize(
                    (imageSize.width + 45 + textBounds.width + 2 * padding).roundToInt(),
                    (imageSize.height + 2 * padding).roundToInt()
                )
            }
        }
    }

    override fun draw(canvas: Canvas) {
        // The box covers the full sticker size, and the pooled rect is recycled right after
        // drawing.
        boxPaint?.also { box ->
            val boxBounds = FrameRect.obtain(0, 0, size.width, size.height)
            canvas.drawRoundRect(boxBounds, CORNER_RADIUS, CORNER_RADIUS, box)
            boxBounds.recycle()
        }

        val iconSize = imageSource.size
        // Without a bitmap, the icon and text are skipped, but any box is already drawn.
        val bitmap = imageSource.bitmap ?: return
        when (iconAlignment) {
            IconAlignment.Top -> {
                val frame = FrameRect.obtain(
                    padding,
                    padding,
                    padding + iconSize.width,
                    padding + iconSize.height
                )
                canvas.drawBitmap(bitmap, null, frame, Paint().apply {
                    isAntiAlias = true
                })
                frame.recycle()

                // Centers the text horizontally and puts its bottom edge padding above the
                // sticker's bottom.
                canvas.drawText(
                    text,
                    size.width / 2f - textBounds.centerX(),
                    size.height - textBounds.bottom - padding,
                    textPaint
                )
            }
            IconAlignment.Left -> {
                val frame = FrameRect.obtain(
                    padding,
                    padding,
                    padding + iconSize.width,
                    padding + iconSize.height
                )
                canvas.drawBitmap(bitmap, null, frame, Paint().apply {
                    isAntiAlias = true
                })
                frame.recycle()

                // Right-aligns the text padding in from the right edge; subtracting textBounds.top
                // places the text's top 115 below the top padding.
                canvas.drawText(
                    text,
                    size.width - textBounds.right - padding,
                    115 - textBounds.top + padding,
                    textPaint
                )
            }
        }
    }

    /**
     * Gives "––" plus the unit symbol, e.g. Celsius gives "––°C", and "Error" when the config has
     * no weather provider.
     */
    open fun generateText(): String = config.weatherProvider?.let {
        val condition = it.condition
        val unitString = when (it.unit) {
            WeatherProvider.TemperatureUnit.Fahrenheit -> "°F"
            WeatherProvider.TemperatureUnit.Celsius -> "°C"
            WeatherProvider.TemperatureUnit.Kelvin -> "°K"
        }

        "––" + unitString
    } ?: "Error"
}
