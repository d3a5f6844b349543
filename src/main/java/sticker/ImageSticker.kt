package sticker

import android.graphics.Canvas
import android.graphics.Paint
import assets.ImageAssets
import element.StickerElement
import textattributes.TextAttributes
import ly.img.android.pesdk.backend.decoder.ImageSource
import typography.WordList
import text.layout.TextBlock
import transform.FrameRect
import graphics.CanvasUtils
import graphics.ScaleMode

/**
 * Sticker which only shows one image.
 *
 * @param height height of the image which needs to be set
 * @param aspectRatio value passed to the layout config
 * @param image  image to display
 * @param centered center the image on the image rect.
 */
open class ImageSticker(
    height: Float,
    aspectRatio: Float,
    private var image: ImageSource = decorativeImage1,
    private var centered: Boolean = false
) : TextBlock(WordList(), height, TextAttributes.DEFAULT) {

    /**
     * The aspect ratio sets the layout size at construction, before any lines or frames are
     * built.
     */
    init {
        size.setAspectRatio(aspectRatio)
    }

    /**
     * The word list is empty, so the only element is one frame with empty text that covers the
     * whole layout.
     */
    override fun createLines(): MutableList<StickerElement> {
        val frame = FrameRect.obtain(createFrame())
        val element = StickerElement("", frame, attributes.font)
        return mutableListOf(element)
    }

    override fun drawText(canvas: Canvas) {
        val imageSource = this.image
        val rect = createFrame()

        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true

        // The image is tinted with the attribute color, which is TextAttributes.DEFAULT unless
        // changed.
        CanvasUtils.applyColor(paint, attributes.color)

        // CENTER applies when centered is set, otherwise the image is fitted into rect.
        CanvasUtils.drawImage(canvas, imageSource, rect, paint, if (centered) ScaleMode.CENTER else ScaleMode.FIT)
    }

    companion object{
        /**
         * These sources are created once and shared by every instance; decorativeImage1 is the
         * constructor default.
         */
        @JvmField
        val decorativeImage1 = ImageSource.create(ImageAssets.decorative1)
        @JvmField
        val decorativeImage2 = ImageSource.create(ImageAssets.decorative2)
        @JvmField
        val decorativeImage3 = ImageSource.create(ImageAssets.decorative3)
        @JvmField
        val decorativeImage4 = ImageSource.create(ImageAssets.decorative4)
        @JvmField
        val decorativeImage5 = ImageSource.create(ImageAssets.decorative5)
        @JvmField
        val decorativeImage6 = ImageSource.create(ImageAssets.decorative6)
        @JvmField
        val decorativeImage7 = ImageSource.create(ImageAssets.decorative7)
    }
}
