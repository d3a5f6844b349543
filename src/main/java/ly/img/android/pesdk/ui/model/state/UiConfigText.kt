/*
 * Builds the text tool's lists lazily and returns the cached lists themselves, so every caller
 * shares and can change the same objects. onCreate reads optionListItems, which builds it, and
 * drops the option with value 13 unless the config type is VESDK. The two font lists are filled
 * from the FontConfig entries of the AssetConfig state model on their first read and are not
 * refilled afterwards. Both colour lists come from one helper, and the background list gets a
 * transparent entry in front.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.itemlist.IdentifiedItemList
import config.ConfigType
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ActionOptionItem
import ly.img.android.pesdk.ui.panels.item.AlignmentOptionItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.FontPreviewItem
import ly.img.android.pesdk.ui.panels.item.ImageToggleItem
import ly.img.android.pesdk.ui.panels.item.IntegerItem
import ly.img.android.pesdk.ui.panels.item.SliderOptionItem
import resources.IconResources
import resources.IdResources
import text.TextIds
import ly.img.android.R

/**
 * The lists the text tool offers: its options (ids as TextOptionToolPanel dispatches them), the
 * quick options (delete, copy, undo, redo), the fonts configured in [AssetConfig] and the colours.
 */
open class UiConfigText(parcel: Parcel? = null) : ImglySettings(parcel) {

  fun getDefaultTextColor(): Int = Color.WHITE

  fun getDefaultBackgroundColor(): Int = Color.TRANSPARENT

  /**
   * Holds values 0 to 7, 10 and 13, in display order; the two slider items start from the default
   * text colour and the default background colour.
   */
  private val optionListItems: ArrayList<IntegerItem> by lazy {
    arrayListOf(
        ActionOptionItem(0), ActionOptionItem(1), ActionOptionItem(2),
        SliderOptionItem(3, getDefaultTextColor()), SliderOptionItem(4, getDefaultBackgroundColor()),
        AlignmentOptionItem(5, Paint.Align.CENTER),
        ActionOptionItem(6), ActionOptionItem(7), ActionOptionItem(10), ActionOptionItem(13)
    )
  }

  /**
   * Values 8, 9, 11 and 12 don't overlap with those of optionListItems, so no value is shared
   * between the two lists.
   */
  private val quickOptionListItems: ArrayList<IntegerItem> by lazy {
    arrayListOf(
        ImageToggleItem(8, TextIds.option_name_8, ImageSource.create(IconResources.action_icon_8)),
        ImageToggleItem(9, TextIds.option_name_9, ImageSource.create(IconResources.option_icon_9)),
        ImageToggleItem(11, IdResources.option_name_11, ImageSource.create(R.drawable.imgly_ui_text_undo), false),
        ImageToggleItem(12, IdResources.option_name_12, ImageSource.create(R.drawable.imgly_ui_text_redo), false)
    )
  }

  /**
   * A getter rather than a stored value, so each read asks AssetConfig again and copies its list;
   * each lazy font list below reads it once.
   */
  private val fonts: List<FontConfig>
    get() = getStateModel(AssetConfig::class.java).getConfigList(FontConfig::class.java).toList()

  /**
   * One FontItem per font, in the config's order, keyed by the font's id.
   */
  private val fontListItems: IdentifiedItemList<FontItem> by lazy {
    IdentifiedItemList<FontItem>().apply { fonts.forEach { add(FontItem(it.getId(), it.fontFamily)) } }
  }

  /**
   * The same fonts as fontListItems, but as FontPreviewItem in a separate list object, so a change
   * to one list does not reach the other.
   */
  private val fontFamilyListItems: IdentifiedItemList<FontItem> by lazy {
    IdentifiedItemList<FontItem>().apply { fonts.forEach { add(FontPreviewItem(it.getId(), it.fontFamily)) } }
  }

  /**
   * A function rather than a cached value, so each call returns a new list and foregroundColors
   * and backgroundColors never share one.
   */
  private fun colors() = arrayListOf(
      ColorItem(IdResources.color_white, ColorAsset(Color.WHITE)),
      ColorItem(IdResources.color_black, ColorAsset(Color.BLACK)),
      ColorItem(IdResources.color_gray, ColorAsset(0xFF7D7D7D.toInt())),
      ColorItem(IdResources.color_light_blue, ColorAsset(0xFF66CCFF.toInt())),
      ColorItem(IdResources.color_orange, ColorAsset(0xFFFF9933.toInt())),
      ColorItem(IdResources.color_green, ColorAsset(0xFF33CC66.toInt())),
      ColorItem(IdResources.color_pink, ColorAsset(0xFFFF66CC.toInt()))
  )

  val foregroundColors: ArrayList<ColorItem> by lazy { colors() }

  val backgroundColors: ArrayList<ColorItem> by lazy {
    // The transparent entry goes in at index 0, so the background list has eight entries against
    // seven in the foreground list.
    colors().apply { add(0, ColorItem(R.string.imgly_ui_color_transparent, ColorAsset(Color.TRANSPARENT))) }
  }

  fun getOptionList() = optionListItems

  fun getQuickOptionList() = quickOptionListItems

  override fun onCreate() {
    super.onCreate()
    // The duration option (value 13) is offered for the VESDK config type only.
    if (configType != ConfigType.VESDK) {
      // If the list holds no item with value 13, removeAll leaves it unchanged.
      optionListItems.removeAll { it.value == 13 }
    }
  }

  fun getFontList() = fontListItems

  fun getFontFamilyList() = fontFamilyListItems

  override fun clone(): Any = super.clone()

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<UiConfigText> = object : Parcelable.Creator<UiConfigText> {
      override fun createFromParcel(source: Parcel) = UiConfigText(source)
      override fun newArray(size: Int) = arrayOfNulls<UiConfigText>(size)
    }
  }
}
