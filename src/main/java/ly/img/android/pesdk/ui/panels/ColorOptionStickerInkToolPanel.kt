/*
 * Panel whose color reads and writes the selected image sticker's ink color, reporting 0 when no
 * sticker settings are available.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class ColorOptionStickerInkToolPanel @Keep constructor(stateHandler: StateHandler) : StickerOptionToolPanel2(stateHandler) {
    override fun getColor() = imageStickerSettings?.getInkColor() ?: 0

    override fun setColor(color: Int) {
        imageStickerSettings?.setInkColor(color)
    }

    companion object
}
