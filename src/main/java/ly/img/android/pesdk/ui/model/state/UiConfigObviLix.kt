/*
 * Configures the ObviLix text-design tool as a parcelable settings object that builds default
 * lists of quick options, layouts, tool options and text colors, each through a PropertyBuilder
 * delegate. resolveDefaultLayoutId and resolveDefaultTextColor derive a default from obviLixList
 * or colorListValue when none is stored. They then store that value, so later calls return it
 * directly. onCreate trims optionList by config type after the superclass setup, and CREATOR
 * rebuilds instances from a Parcel.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import obvilix.ObviLixBanner
import app.obvilix.ObviLixBlocks
import app.obvilix.ObviLixBlocksCondensed
import app.obvilix.ObviLixBlocksLight
import obvilix.ObviLixBold
import obvilix.ObviLixBubble
import app.obvilix.ObviLixCelebrate
import app.obvilix.ObviLixCelebrateSimple
import obvilix.ObviLixNeon
import obvilix.ObviLixOutline
import obvilix.ObviLixPaper
import obvilix.ObviLixRetro
import obvilix.ObviLixRound
import obvilix.ObviLixShadow
import obvilix.ObviLixSticker
import obvilix.ObviLixStickerIdentifier

import app.itemlist.IdentifiedItemList

import textdesignres.ImageSourceIds
import obvilix.ObviLixIds

import resources.IconResources
import resources.IdResources

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorNoneItem
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.ImageToggleItem
import ly.img.android.pesdk.ui.panels.item.IntegerItem
import ly.img.android.pesdk.ui.panels.item.OptionItem2
import ly.img.android.pesdk.ui.panels.item.SliderOption
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.ObviLixLayoutItem
import ly.img.android.pesdk.ui.panels.item.ToggleItem
import ly.img.android.pesdk.ui.panels.item.ObviLixInvertOption
import ly.img.android.pesdk.utils.DataSourceArrayList

import config.ConfigType

/**
 * Config class for the ObviLix tool
 *
 */
open class UiConfigObviLix(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * The default quick-option row keeps its insertion order: two OptionItem2 entries, a spacer,
     * the invert option and its image toggle, a second spacer, then two toggles constructed with
     * false.
     */
    var quickOptionList: DataSourceArrayList<IntegerItem> by PropertyBuilder(
        DataSourceArrayList<IntegerItem>().apply {
            add(OptionItem2(5))
            add(OptionItem2(2))
            add(SpaceFillItem(1))
            add(ObviLixInvertOption(0))
            add(ImageToggleItem(1, ObviLixIds.option_invert, IconResources.ic_invert))
            add(SpaceFillItem(1))
            add(ToggleItem(3, IconResources.ic_toggle_option_three, false))
            add(ToggleItem(4, IconResources.ic_toggle_option_four, false))
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )
        /**
         * Outside code can still add or remove items in the returned list, but it cannot assign a
         * different list to the property.
         */
        private set

    /**
     * Declared val, so the list can only be changed in place. Each of its 16 entries pairs a
     * layout identifier with a name resource id and a preview ImageSource, in the order added
     * below.
     */
    val obviLixList: IdentifiedItemList<ObviLixLayoutItem> by PropertyBuilder(
        IdentifiedItemList<ObviLixLayoutItem>().apply {
            // Order matters: when no default layout is stored, resolveDefaultLayoutId takes the
            // key of whichever item sits at index 0, here the one built from
            // ObviLixBlocks.IDENTIFIER.
            add(
                ObviLixLayoutItem(
                    ObviLixBlocks.IDENTIFIER, ObviLixIds.text_design_blocks,
                    ImageSource.create(ImageSourceIds.ic_option_obvilix_blocks)
                )
            )
            add(
                ObviLixLayoutItem(
                    ObviLixBold.IDENTIFIER, ObviLixIds.text_design_bold,
                    ImageSource.create(ImageSourceIds.ic_option_obvilix_bold)
                )
            )
            add(
                ObviLixLayoutItem(
                    ObviLixBlocksLight.IDENTIFIER3, ObviLixIds.text_design_blocks_light,
                    ImageSource.create(ImageSourceIds.ic_option_obvilix_blockslight)
                )
            )
            add(
                ObviLixLayoutItem(
                    ObviLixOutline.IDENTIFIER, ObviLixIds.text_design_outline,
                    ImageSource.create(ImageSourceIds.ic_option_obvilix_outline)
                )
            )
            add(
                ObviLixLayoutItem(
                    ObviLixNeon.IDENTIFIER, ObviLixIds.text_design_neon,
                    ImageSource.create(ImageSourceIds.ic_option_obvilix_neon)
                )
            )
            add(
                ObviLixLayoutItem(
                    ObviLixCelebrate.IDENTIFIER4, ObviLixIds.text_design_celebrate,
                    ImageSource.create(ImageSourceIds.ic_option_obvilix_celebrate)
                )
            )
            add(
                ObviLixLayoutItem(
                    ObviLixRound.IDENTIFIER, ObviLixIds.text_design_round,
                    ImageSource.create(ImageSourceIds.ic_option_obvilix_round)
                )
            )
            add(
                ObviLixLayoutItem(
                    ObviLixPaper.IDENTIFIER, ObviLixIds.text_design_paper,
                    ImageSource.create(ImageSourceIds.ic_option_obvilix_paper)
                )
            )
            add(
                ObviLixLayoutItem(
                    ObviLixBlocksCondensed.IDENTIFIER2, ObviLixIds.text_design_blocks_condensed,
                    ImageSource.create(ImageSourceIds.ic_option_obvilix_blockscondensed)
                )
            )
            add(
                ObviLixLayoutItem(
                    ObviLixCelebrateSimple.IDENTIFIER5, ObviLixIds.text_design_celebrate_simple,
                    ImageSource.create(ImageSourceIds.ic_option_obvilix_celebratesimple)
                )
            )
            add(
                ObviLixLayoutItem(
                    ObviLixShadow.IDENTIFIER, ObviLixIds.text_design_shadow,
                    ImageSource.create(ImageSourceIds.ic_option_obvilix_shadow)
                )
            )
            add(
                ObviLixLayoutItem(
                    ObviLixStickerIdentifier.IDENTIFIER, ObviLixIds.text_design_sticker,
                    ImageSource.create(ImageSourceIds.ic_option_obvilix_sticker)
                )
            )
            add(
                ObviLixLayoutItem(
                    ObviLixBubble.IDENTIFIER, ObviLixIds.text_design_bubble,
                    ImageSource.create(ImageSourceIds.ic_option_obvilix_bubble)
                )
            )
            add(
                ObviLixLayoutItem(
                    ObviLixRetro.IDENTIFIER, ObviLixIds.text_design_retro,
                    ImageSource.create(ImageSourceIds.ic_option_obvilix_retro)
                )
            )
            add(
                ObviLixLayoutItem(
                    ObviLixSticker.IDENTIFIER, ObviLixIds.text_design_stroke,
                    ImageSource.create(ImageSourceIds.ic_option_obvilix_stroke)
                )
            )
            add(
                ObviLixLayoutItem(
                    ObviLixBanner.IDENTIFIER, ObviLixIds.text_design_banner,
                    ImageSource.create(ImageSourceIds.ic_option_obvilix_banner)
                )
            )
        },
        IdentifiedItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Returns the list of available obviLix options
     */
    val optionList: DataSourceArrayList<IntegerItem> by PropertyBuilder(
        DataSourceArrayList<IntegerItem>().apply {
            // Built with 8 as its first argument; onCreate removes entries whose value equals 8
            // unless configType is VESDK.
            add(
                IconItem(
                    8,
                    ObviLixIds.option_animation,
                    ImageSource.create(IconResources.ic_animation)
                )
            )
            // 0xffffffff is a Long literal in Kotlin because it exceeds Int.MAX_VALUE; toInt()
            // keeps the low 32 bits, giving -1 with all bits set.
            add(SliderOption(6, 0xffffffff.toInt()))
            add(
                IconItem(
                    7,
                    ObviLixIds.option_color,
                    ImageSource.create(ImageSourceIds.ic_option_obvilix_color)
                )
            )
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Private backing list of 15 text colors, added in rows of three. Outside code reaches it
     * through colorList, and resolveDefaultTextColor scans it in this order for a fallback
     * default.
     */
    private val colorListValue: DataSourceArrayList<ColorItem> by PropertyBuilder(
        DataSourceArrayList<ColorItem>().apply {
            // This is a plain ColorItem, not a ColorNoneItem, so with this default list
            // resolveDefaultTextColor falls back to this white value, -1 as an Int, and caches it.
            add(ColorItem(IdResources.color_white, ColorAsset(0xffffffff.toInt())))
            // 0xff7d7d7d is 4286414205 as a Long; toInt() subtracts 2^32, storing -8553091 with
            // the same bit pattern.
            add(ColorItem(IdResources.color_gray, ColorAsset(0xff7d7d7d.toInt())))
            add(ColorItem(IdResources.color_black, ColorAsset(0xff000000.toInt())))

            add(ColorItem(IdResources.color_light_blue, ColorAsset(0xff66ccff.toInt())))
            add(ColorItem(IdResources.color_blue, ColorAsset(0xff6686ff.toInt())))
            add(ColorItem(IdResources.color_purple, ColorAsset(0xff8666ff.toInt())))

            add(ColorItem(IdResources.color_orchid, ColorAsset(0xffbd67e3.toInt())))
            add(ColorItem(IdResources.color_pink, ColorAsset(0xffff65cb.toInt())))
            add(ColorItem(IdResources.color_red, ColorAsset(0xffe75050.toInt())))

            add(ColorItem(IdResources.color_orange, ColorAsset(0xfff28855.toInt())))
            add(ColorItem(IdResources.color_gold, ColorAsset(0xfffecc66.toInt())))
            add(ColorItem(IdResources.color_yellow, ColorAsset(0xfffff763.toInt())))

            add(ColorItem(IdResources.color_lime, ColorAsset(0xffcbff65.toInt())))
            add(ColorItem(IdResources.color_green, ColorAsset(0xff9cef96.toInt())))
            add(ColorItem(IdResources.color_aqua, ColorAsset(0xff54ffea.toInt())))
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Null means no default text color has been chosen yet. Int::class.javaObjectType passes the
     * boxed java.lang.Integer class, which matches a nullable Int, whereas Int::class.java would
     * be the primitive int type.
     */
    private var defaultTextColorValue: Int? by PropertyBuilder<Int?>(
        null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Null until it is set or until resolveDefaultLayoutId stores the first layout's key in it.
     */
    private var defaultLayoutIdValue: String? by PropertyBuilder<String?>(
        null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Returns the default layout id
     */
    fun resolveDefaultLayoutId(): String {
        var defaultLayoutId = defaultLayoutIdValue
        // COMPAT: If the user has not setup a default value to this property take the first one from the list
        if (defaultLayoutId == null) {
            // An empty layout list with no stored default leaves nothing to fall back on, so this
            // throws a RuntimeException rather than returning an invented id.
            if (obviLixList.isEmpty()) {
                throw RuntimeException(
                    "The UiConfigObviLix.obviLixList is empty, " +
                        "please provide at minimum one item or set " +
                        "UiConfigObviLix.setDefaultLayoutId((String id)"
                )
            }
            // The !! asserts that the first element is non-null; the emptiness check above
            // guarantees that index 0 exists.
            defaultLayoutId = obviLixList[0]!!.key
            // The result is cached, so later edits to obviLixList do not change an already
            // resolved default.
            this.defaultLayoutIdValue = defaultLayoutId
        }
        return defaultLayoutId
    }

    /**
     * COMPAT:
     * If the user has not setup a default value to this property take the first item
     * from the list, of not transparent items
     */
    fun resolveDefaultTextColor(): Int {
        // Same lazy pattern as resolveDefaultLayoutId, but it reads colorListValue and fills
        // defaultTextColorValue.
        var defaultColor = defaultTextColorValue
        if (defaultColor == null) {
            // Without this check the loop below would leave colorItemBase null, and the !! further
            // down would throw a NullPointerException.
            if (colorListValue.isEmpty()) {
                throw RuntimeException(
                    "The UiConfigObviLix.textColorList is empty, " +
                        "please provide at minimum one item or set " +
                        "UiConfigObviLix.setDefaultTextColor(int color)"
                )
            }
            // Falls back to the last item when every item is a "none" color
            var colorItemBase: ColorItem? = null
            // Stops at the first item that is not a ColorNoneItem; for [none, white, gray] it
            // breaks on white, so white's color is used.
            for (item in colorListValue) {
                colorItemBase = item
                if (item !is ColorNoneItem) break
            }
            defaultColor = colorItemBase!!.data.color
            // Once cached, later changes to colorListValue no longer affect the resolved default.
            defaultTextColorValue = defaultColor
        }
        return defaultColor
    }

    /**
     * Returns the list of available text colors
     *
     */
    val colorList: ArrayList<ColorItem>
        get() = colorListValue

    /**
     * Only calls the superclass clone; the annotation declares CloneNotSupportedException to Java
     * callers as a checked exception.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun onCreate() {
        super.onCreate()

        // For every config type other than VESDK, removes entries whose value is 8. Running
        // removeAll again on an already trimmed list removes nothing.
        if (configType != ConfigType.VESDK) {
            optionList.removeAll { it.value == 8 }
        }
    }

    /**
     * Returns false unconditionally, whatever the lists contain.
     */
    override fun isPersistable(): Boolean {
        return false
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigObviLix> = object : Parcelable.Creator<UiConfigObviLix> {
            // Delegates to the constructor, which hands the parcel on to ImglySettings.
            override fun createFromParcel(source: Parcel): UiConfigObviLix {
                return UiConfigObviLix(source)
            }

            override fun newArray(size: Int): Array<UiConfigObviLix?> {
                return arrayOfNulls(size)
            }
        }
    }
}
