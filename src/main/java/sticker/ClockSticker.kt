package sticker

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import element.ElementSize
import element.StickerElement
import element.TextLayoutUtils
import textattributes.TextAttributes
import ly.img.android.pesdk.backend.decoder.ImageSource
import geometry.ImageSize
import typography.TextStyle
import typography.WordList
import text.layout.SingleLineText
import transform.FrameRect
import graphics.CanvasUtils
import graphics.ScaleMode
import render.TextRenderer

/**
 * A single line text sticker with images beside the text.
 *
 * @param words text words list
 * @param height height of sticker
 * @param attributes text attributes
 * @param image image to display
 * @param secondImage second image to display
 * @param imagePosition place where image will be drawn
 */
open class ClockSticker(
    words: WordList,
    height: Float,
    attributes: TextAttributes,
    private var image: ImageSource? = null,
    private var secondImage: ImageSource? = null,
    private var imagePosition: ImagePosition = ImagePosition.left
) : SingleLineText(words, height, attributes) {

    /**
     * Defines available image position.
     */
    enum class ImagePosition {
        left,
        right,
    }

    /**
     * drawText reads lines[0] as the text and lines[1] as the first image, so the image frames
     * must follow a single text element from super.
     */
    override fun createLines(): MutableList<StickerElement> {
        val elements = super.createLines().toMutableList()

        val baseFrame = FrameRect.obtain().apply {
            top = size.top
            left = size.left
            right = left + imageFrameSize.width
            bottom = top + imageFrameSize.height
        }

        // With one image on the right, its frame is moved past the width of the text frame.
        if (secondImage == null && imagePosition == ImagePosition.right) {
            baseFrame.offset(createFrame().width, 0f)
        }

        elements.add(StickerElement(
            "stickerClock",
            baseFrame,
            attributes.font
        ))

        if (secondImage != null) {
            elements.firstOrNull()?.let { iref ->
                val clockFrame = FrameRect.obtain(baseFrame)
                // Moves the copy sideways by the first element's width minus its own, so its right
                // edge lines up with that width.
                clockFrame.offset(iref.frame.width - clockFrame.width, 0f)

                elements.add(StickerElement(
                    "stickerClock",
                    clockFrame,
                    attributes.font
                ))
            }
        }

        return elements
    }

    /**
     * Create frame for the content layout. If image is added
     * its size substracts from overall sticker width.
     */
    override fun createFrame(): FrameRect {
        val result = FrameRect.obtain(super.createFrame())
        val imageSize = imageFrameSize

        // With two images, both sides give up one image width. With one image, the text frame
        // gives up one image width on that image's side.
        if (secondImage == null) {
            if (imagePosition == ImagePosition.left) {
                result.left = result.left + imageSize.width
            } else {
                result.right = result.right - imageSize.width
            }
        } else {
            result.left = result.left + imageSize.width
            result.right = result.right - imageSize.width
        }
        return result
    }

    /**
     * Defines size of image frame
     */
    val imageFrameSize: ElementSize
        get() {
            val base = image?.size ?: ImageSize.EMPTY
            // With no words, the raw image size is used without fitting.
            val word = words.take(1).firstOrNull() ?: return ElementSize(base)
            // text is measured at a fixed reference size
            val iLine = TextStyle(attributes.font).measureBounds(word, 1000f)

            // Two images share the fitted width. The image is fitted at double width, then halved,
            // e.g. 40 x 20 is fitted as 80 x 20; a fitted width of 160 gives 80 per image.
            val scale = if (secondImage != null) 2 else 1
            val output = TextLayoutUtils.fitImageSize(
                size.width,
                base.width * scale.toFloat(),
                base.height.toFloat(),
                iLine.width,
                iLine.height
            )

            return ElementSize(output[0] / scale, output[1])
        }

    /**
     * Draws text and image to canvas.
     */
    override fun drawText(canvas: Canvas) {
        // lines[1] is always present because createLines always adds the first image frame.
        val textLine = lines[0]
        val imageLine = lines[1]

        canvas.save()
        val text = textLine.text
        val textStyle = TextStyle(textLine.font)

        val drawPaint = TextPaint().apply {
            typeface = textStyle.typeface
            isAntiAlias = true
            isFilterBitmap = true
            textAlign = Paint.Align.LEFT
            textAlign = attributes.alignment
            // 1000f matches the reference size used to measure text in imageFrameSize, so the
            // frames and the drawing share one scale.
            textSize = 1000f
            color = attributes.color
        }

        TextRenderer.draw(canvas, text, drawPaint, getElementFrame(textLine, 1000f), true)
        canvas.restore()

        val paint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }

        CanvasUtils.applyColor(paint, attributes.color)

        // draws first image
        image?.let {
            val rect = FrameRect.obtain(imageLine.frame)
            CanvasUtils.drawImage(canvas, it, rect, paint, ScaleMode.FIT)
            rect.recycle()
        }

        // draws second image
        if (lines.size <= 2) return

        val rect2 = lines[2].frame
        // rect2 is the stored frame itself, so this move to the text's right edge stays on
        // lines[2].
        rect2.offsetTo(lines[0].frame.right, rect2.top) //set x
        secondImage?.let {
            val rect = FrameRect.obtain(rect2)
            CanvasUtils.drawImage(canvas, it, rect, paint, ScaleMode.FIT)
            rect.recycle()
        }
    }
}
