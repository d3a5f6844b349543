/*
 * Holds the parcelable settings for the brush panel: the color palette, the default brush color,
 * hardness and size bounds, and the two item lists the panel's option bars are built from. Each
 * setting is a delegated property created with PropertyBuilder from a default value and its Java
 * class, so reads and writes go through that delegate rather than a plain backing field. The
 * default color is read through resolveDefaultBrushColor, which falls back to the palette when
 * withDefaultBrushColor was never called and then stores that fallback for later reads. CREATOR
 * rebuilds an instance by handing the Parcel to the constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.ImageToggleItem
import ly.img.android.pesdk.ui.panels.item.IntegerItem
import ly.img.android.pesdk.ui.panels.item.ItemGroupFactory
import ly.img.android.pesdk.ui.panels.item.SeparatorItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.ToggleItem
import ly.img.android.pesdk.utils.DataSourceArrayList

import brush.BrushIds
import fl.ImageIds

import resources.IconResources
import resources.IdResources

open class UiConfigBrush(parcel: Parcel? = null) : ImglySettings(parcel) {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigBrush> = object : Parcelable.Creator<UiConfigBrush> {
            override fun createFromParcel(source: Parcel): UiConfigBrush {
                return UiConfigBrush(source)
            }

            override fun newArray(size: Int): Array<UiConfigBrush?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun clone(): Any = super.clone()

    /**
     * The possible fill Colors for brush strokes.
     */
    private var colorList: DataSourceArrayList<ColorItem> by PropertyBuilder(
            DataSourceArrayList<ColorItem>().apply {
                // The separator sits in the same list as the colors, so any code that reads colors
                // from this list, such as resolveDefaultBrushColor, has to skip SeparatorItem
                // entries.
                add(SeparatorItem(IdResources.color_separator))
                // Hex literals above 0x7FFFFFFF are Long in Kotlin, so toInt() is needed to get a
                // signed ARGB Int; for example 0xFFFFFFFF becomes -1 and 0xFF000000 becomes
                // -16777216.
                add(ColorItem(IdResources.color_white, ColorAsset(0xFFFFFFFF.toInt())))
                add(ColorItem(IdResources.color_gray, ColorAsset(0xFF7D7D7D.toInt())))
                add(ColorItem(IdResources.color_black, ColorAsset(0xFF000000.toInt())))
                add(ColorItem(IdResources.color_light_blue, ColorAsset(0xFF66CCFF.toInt())))
                add(ColorItem(IdResources.color_blue, ColorAsset(0xFF6686FF.toInt())))
                add(ColorItem(IdResources.color_violet, ColorAsset(0xFF8666FF.toInt())))
                add(ColorItem(IdResources.color_orchid, ColorAsset(0xFFBD67E3.toInt())))
                add(ColorItem(IdResources.color_pink, ColorAsset(0xFFFF65CB.toInt())))
                add(ColorItem(IdResources.color_red, ColorAsset(0xFFE75050.toInt())))
                add(ColorItem(IdResources.color_orange, ColorAsset(0xFFF28855.toInt())))
                add(ColorItem(IdResources.color_gold, ColorAsset(0xFFFECC66.toInt())))
                add(ColorItem(IdResources.color_yellow, ColorAsset(0xFFFFF763.toInt())))
                add(ColorItem(IdResources.color_lime, ColorAsset(0xFFCBFF65.toInt())))
                add(ColorItem(IdResources.color_green, ColorAsset(0xFF9CEF96.toInt())))
                add(ColorItem(IdResources.color_aqua, ColorAsset(0xFF54FFEA.toInt())))
            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(),
            null, null, null, null, null
    )

    /**
     * The possible fill Colors for brush strokes.
     */
    fun getColorItemList(): ArrayList<ColorItem> = colorList

    /**
     * The default brush color, or null if the first color of the color list should be used.
     */
    private var defaultBrushColor: Int? by PropertyBuilder(
            null,
            Int::class.javaObjectType,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(),
            null, null, null, null, null
    )
    /**
     * Sets the default brush color.
     * @param defaultBrushColor the color a brush starts with
     * @return this brush config implementation instance
     */
    fun withDefaultBrushColor(defaultBrushColor: Int): UiConfigBrush {
        // The value is written through the delegate; once it is set, resolveDefaultBrushColor
        // returns it without looking at colorList. Returning this allows calls to be chained.
        this.defaultBrushColor = defaultBrushColor
        return this
    }

    /**
     * The default brush color.
     *
     * If none is set, this is the color of the first item in the color list that is no separator.
     */
    val resolveDefaultBrushColor: Int
        get() {
            // The lookup runs only while no color is stored. After the first successful lookup the
            // result is cached in defaultBrushColor, so later edits to the palette no longer
            // change it.
            if (defaultBrushColor == null) {
                // An empty palette has no fallback and throws. A palette that holds only
                // separators passes this check, finds no item below and returns -1.
                if (colorList.size > 0) {
                    // The scan follows list order, so the leading separator is skipped and, with
                    // the defaults, white is the first item found.
                    val item = colorList.firstOrNull { item -> item !is SeparatorItem }

                    // If no item was found, or the item yields no color, -1 is returned without
                    // being stored, so the lookup runs again on the next read.
                    val color = item?.data?.color ?: return -1

                    // The fallback is written back through the delegate, which caches it for later
                    // reads.
                    defaultBrushColor = color
                } else {
                    throw RuntimeException("The UiConfigBrush.colorList is empty, please provide at minimum one item or set UiConfigBrush.setDefaultBrushColor(String id)")
                }
            }

            // The value is non-null here because it was either set earlier or stored just above;
            // every other path has already returned or thrown.
            return defaultBrushColor!!
        }
    /**
     * The maximum hardness of the brush.
     */
    var maximumHardness: Float by PropertyBuilder(
            1.0f,
            Float::class.javaObjectType,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(),
            null, null, null, null, null
    )

    /**
     * The minimum hardness of the brush.
     */
    var minimumHardness: Float by PropertyBuilder(
            0.01f,
            Float::class.javaObjectType,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(),
            null, null, null, null, null
    )

    /**
     * The maximum relative brush size.
     */
    var maximumSize: Float by PropertyBuilder(
            0.125f,
            Float::class.javaObjectType,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(),
            null, null, null, null, null
    )

    /**
     * The minimum relative brush size.
     */
    var minimumSize: Float by PropertyBuilder(
            0.0f,
            Float::class.javaObjectType,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(),
            null, null, null, null, null
    )

    /**
     * The list of the quick options.
     */
    val quickOptionList: DataSourceArrayList<IntegerItem> by PropertyBuilder(
            DataSourceArrayList<IntegerItem>().apply {
                // Items keep their insertion order. Icon, grouping, spacing and toggle items all
                // go into one list typed as IntegerItem.
                add(
                        IconItem(
                                7,
                                BrushIds.title_delete,
                                ImageSource.create(IconResources.imgly_icon_delete)
                        )
                )
                add(ItemGroupFactory(48))
                // Two SpaceFillItem entries are placed on either side of the to-front toggle.
                add(SpaceFillItem(1))
                add(
                        ImageToggleItem(
                                6,
                                BrushIds.title_to_front,
                                ImageSource.create(IconResources.imgly_icon_to_front)
                        )
                )
                add(SpaceFillItem(1))
                // Unlike the items above, the size and hardness toggles take an icon resource
                // directly instead of a title and an ImageSource, and both get false as their
                // third argument.
                add(ToggleItem(3, IconResources.pesdk_icon_size, false))
                add(ToggleItem(2, IconResources.pesdk_icon_hardness, false))
            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(),
            null, null, null, null, null
    )
    /**
     * The list of options.
     */
    val optionList: DataSourceArrayList<IconItem> by PropertyBuilder(
            DataSourceArrayList<IconItem>().apply {
                // This list is typed as IconItem, so every entry, including this leading
                // SpaceItem, has to be an IconItem.
                add(SpaceItem(4, 0))

                add(
                        IconItem(
                                1,
                                BrushIds.title_brush,
                                ImageSource.create(IconResources.pesdk_brush_icon)
                        )
                )

                // The laser icon comes from ImageIds, while the other option icons come from
                // IconResources.
                add(
                        IconItem(
                                5,
                                BrushIds.title_laser,
                                ImageSource.create(ImageIds.pesdk_ic_laser)
                        )
                )

                add(
                        IconItem(
                                4,
                                BrushIds.COLOR_TITLE,
                                ImageSource.create(IconResources.frameColorIcon)
                        )
                )
            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(),
            null, null, null, null, null
    )
}
