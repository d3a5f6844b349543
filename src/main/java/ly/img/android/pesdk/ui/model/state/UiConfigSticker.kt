/*
 * Builds the sticker tool's lists lazily, each on its first read, and keeps them for the life of
 * the instance. getOptionList filters the cached option items by the StickerOptions of the chosen
 * sticker and wraps the result in a new ArrayList, so callers can change what they get without
 * touching the cache. getStickerColorList, by contrast, returns the cached colour list itself. The
 * OPTION_ constants are the values the option items carry and the filter tests.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.config.StickerAsset
import ly.img.android.pesdk.backend.model.config.StickerAsset.StickerOptions
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.IntegerItem
import resources.IconResources
import resources.IdResources

/**
 * The lists the sticker tool offers: the stickers, the options of a sticker (ids as
 * StickerOptionToolPanel dispatches them) and the ink and tint colours.
 */
open class UiConfigSticker(parcel: Parcel? = null) : ImglySettings(parcel) {

  /** The stickers to choose from: solid ones take an ink colour, colorized ones a tint. */
  val stickerList: ArrayList<StickerAsset> by lazy {
    // Two solid stickers, one colorized and one with NO_OPTIONS; the NO_OPTIONS sticker gets
    // neither the ink option nor the tint option from getOptionList.
    arrayListOf(
        StickerAsset("imgly_sticker_shape_circle", ImageSource.create(R.drawable.imgly_sticker_shape_circle), StickerOptions.SOLID_STICKER),
        StickerAsset("imgly_sticker_shape_triangle", ImageSource.create(R.drawable.imgly_sticker_shape_triangle), StickerOptions.SOLID_STICKER),
        StickerAsset("imgly_sticker_shape_diamond", ImageSource.create(R.drawable.imgly_sticker_shape_diamond), StickerOptions.COLORIZED_STICKER),
        StickerAsset("imgly_sticker_shape_square", ImageSource.create(R.drawable.imgly_sticker_shape_square), StickerOptions.NO_OPTIONS)
    )
  }

  /**
   * Eight items in display order, each valued by one of the OPTION_ constants below; getOptionList
   * checks OPTION_INK and OPTION_TINT to decide which items to drop.
   */
  private val optionListItems: ArrayList<IntegerItem> by lazy {
    arrayListOf(
        IntegerItem(OPTION_REPLACE, R.string.imgly_ui_sticker_option_replace, ImageSource.create(IconResources.option_icon_default)),
        IntegerItem(OPTION_INK, R.string.imgly_ui_sticker_option_ink, ImageSource.create(IconResources.option_icon_default)),
        IntegerItem(OPTION_TINT, R.string.imgly_ui_sticker_option_tint, ImageSource.create(IconResources.option_icon_default)),
        IntegerItem(OPTION_FLIP_H, R.string.imgly_ui_sticker_option_flip_h, ImageSource.create(IconResources.option_icon_6)),
        IntegerItem(OPTION_FLIP_V, R.string.imgly_ui_sticker_option_flip_v, ImageSource.create(IconResources.option_icon_7)),
        IntegerItem(OPTION_TO_FRONT, R.string.imgly_ui_sticker_option_to_front, ImageSource.create(IconResources.imgly_icon_to_front)),
        IntegerItem(OPTION_DUPLICATE, R.string.imgly_ui_sticker_option_duplicate, ImageSource.create(IconResources.option_icon_9)),
        IntegerItem(OPTION_DELETE, R.string.imgly_ui_sticker_option_delete, ImageSource.create(IconResources.imgly_icon_delete))
    )
  }

  /**
   * The same list object is returned on every call, so a change made by one caller is seen by all
   * later ones. The hex literals are Long in Kotlin, and toInt keeps their low 32 bits.
   */
  private val stickerColors: ArrayList<ColorItem> by lazy {
    arrayListOf(
        ColorItem(IdResources.color_white, ColorAsset(Color.WHITE)),
        ColorItem(IdResources.color_black, ColorAsset(Color.BLACK)),
        ColorItem(IdResources.color_light_blue, ColorAsset(0xFF66CCFF.toInt())),
        ColorItem(IdResources.color_orange, ColorAsset(0xFFFF9933.toInt())),
        ColorItem(IdResources.color_green, ColorAsset(0xFF33CC66.toInt()))
    )
  }

  fun getStickerColorList() = stickerColors

  /** The options of a sticker: the ink colour only for solid, the tint only for colorized ones. */
  fun getOptionList(options: StickerOptions?) = ArrayList(optionListItems.filter {
    // For SOLID_STICKER, ink passes and tint is dropped, giving seven items; COLORIZED_STICKER
    // likewise gives seven; NO_OPTIONS or null drops both, giving six. Every other option is
    // always kept.
    when (it.value) {
      OPTION_INK -> options == StickerOptions.SOLID_STICKER
      OPTION_TINT -> options == StickerOptions.COLORIZED_STICKER
      else -> true
    }
  })

  override fun clone(): Any = super.clone()

  companion object {
    // Values 0 to 7 follow the order of the items in optionListItems; changing one changes which
    // item getOptionList treats as ink or tint.
    const val OPTION_REPLACE = 0
    const val OPTION_INK = 1
    const val OPTION_TINT = 2
    const val OPTION_FLIP_H = 3
    const val OPTION_FLIP_V = 4
    const val OPTION_TO_FRONT = 5
    const val OPTION_DUPLICATE = 6
    const val OPTION_DELETE = 7

    @JvmField
    val CREATOR: Parcelable.Creator<UiConfigSticker> = object : Parcelable.Creator<UiConfigSticker> {
      override fun createFromParcel(source: Parcel) = UiConfigSticker(source)
      override fun newArray(size: Int) = arrayOfNulls<UiConfigSticker>(size)
    }
  }
}
