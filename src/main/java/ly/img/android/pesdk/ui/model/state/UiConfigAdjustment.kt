/*
 * Holds the adjustment tool's two item lists as settings properties. Each is built once as a
 * default DataSourceArrayList and handed to PropertyBuilder with its list class and
 * RevertStrategy.NONE. The values in sliderItems work as lookup keys: getSliderItem scans the list
 * in order and returns the first item whose value matches, so if two items shared a value the
 * later one could never be found. isRevertible is fixed at false, clone defers to ImglySettings,
 * and CREATOR rebuilds an instance through the Parcel constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ImageToggleItem
import ly.img.android.pesdk.ui.panels.item.IntegerItem
import ly.img.android.pesdk.ui.panels.item.SliderItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * The adjustment tool's lists: the slider items, whose values are the panel's seek modes (14
 * resets), and the quick options undo (0) and redo (1).
 */
open class UiConfigAdjustment @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The order of the adds is the order the list shows. The first argument of each SliderItem is
     * the value getSliderItem matches, and each value appears only once here. When this list is
     * given to ItemAdapter.setData, the adapter registers as its change listener, so later adds
     * and removals reach the view.
     */
    var sliderItems: DataSourceArrayList<SliderItem> by PropertyBuilder(
        DataSourceArrayList<SliderItem>().apply {
            add(SliderItem(14, R.string.imgly_adjustments_button_reset, ImageSource.create(R.drawable.imgly_ui_adjust_reset)))
            add(SliderItem(7, R.string.imgly_adjustments_button_brightness, ImageSource.create(R.drawable.imgly_ui_adjust_brightness)))
            add(SliderItem(6, R.string.imgly_adjustments_button_saturation, ImageSource.create(R.drawable.imgly_ui_adjust_saturation)))
            add(SliderItem(5, R.string.imgly_adjustments_button_contrast, ImageSource.create(R.drawable.imgly_ui_adjust_contrast)))
            add(SliderItem(3, R.string.imgly_adjustments_button_gamma, ImageSource.create(R.drawable.imgly_ui_adjust_gamma)))
            add(SliderItem(4, R.string.imgly_adjustments_button_clarity, ImageSource.create(R.drawable.imgly_ui_adjust_clarity)))
            add(SliderItem(10, R.string.imgly_adjustments_button_exposure, ImageSource.create(R.drawable.imgly_ui_adjust_exposure)))
            add(SliderItem(11, R.string.imgly_adjustments_button_shadow, ImageSource.create(R.drawable.imgly_ui_adjust_shadow)))
            add(SliderItem(9, R.string.imgly_adjustments_button_highlight, ImageSource.create(R.drawable.imgly_ui_adjust_highlight)))
            add(SliderItem(13, R.string.imgly_adjustments_button_whites, ImageSource.create(R.drawable.imgly_ui_adjust_whites)))
            add(SliderItem(12, R.string.imgly_adjustments_button_blacks, ImageSource.create(R.drawable.imgly_ui_adjust_blacks)))
            add(SliderItem(8, R.string.imgly_adjustments_button_temperature, ImageSource.create(R.drawable.imgly_ui_adjust_temperature)))
            add(SliderItem(15, R.string.imgly_adjustments_button_sharpness, ImageSource.create(R.drawable.imgly_ui_adjust_sharpness)))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * The declared element type is IntegerItem, so callers reading this list see both entries as
     * IntegerItem even though they are built as ImageToggleItem with values 0 and 1.
     */
    var quickOptionItems: DataSourceArrayList<IntegerItem> by PropertyBuilder(
        DataSourceArrayList<IntegerItem>().apply {
            add(ImageToggleItem(0, R.drawable.imgly_action_undo, false))
            add(ImageToggleItem(1, R.drawable.imgly_action_redo, false))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * The slider item of the given seek mode, or null if the list has none.
     */
    fun getSliderItem(mode: Int): SliderItem? = sliderItems.firstOrNull { it.value == mode }

    /**
     * Returns a constant false whatever the property values are; what ImglySettings does with that
     * answer is decided there.
     */
    override fun isRevertible(): Boolean = false

    /**
     * Widened to public so callers outside the class can copy the settings; the copy itself is
     * whatever ImglySettings.clone builds.
     */
    public override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigAdjustment> = object : Parcelable.Creator<UiConfigAdjustment> {
            override fun createFromParcel(source: Parcel) = UiConfigAdjustment(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigAdjustment>(size)
        }
    }
}
