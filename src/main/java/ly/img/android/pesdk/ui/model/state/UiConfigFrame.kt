/*
 * Holds the frame tool's UI settings as delegated, parcelable ImglySettings properties: a frame
 * item list, the option items for radius, color and blurriness, and a quick-options row with one
 * toggle. Each property's PropertyBuilder gets its default value and element class, so a new
 * instance starts with these defaults and a parceled one is rebuilt through CREATOR.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import frame.FrameIds
import app.itemlist.IdentifiedItemList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.IntegerItem
import ly.img.android.pesdk.ui.panels.item.ImageToggleItem
import ly.img.android.pesdk.ui.panels.item.FrameItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import resources.IconResources

class UiConfigFrame : ImglySettings {

    /**
     * Java callers also get a no-argument constructor, which passes a null Parcel to the
     * superclass.
     */
    @JvmOverloads
    constructor(source: Parcel? = null) : super(source)

    /**
     * Kept private, so outside code reaches it only through getFrameList and setFrameList.
     */
    private var frameListValue: IdentifiedItemList<FrameItem> by PropertyBuilder(
        defValue = IdentifiedItemList<FrameItem>(),
        IdentifiedItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    fun getFrameList(): IdentifiedItemList<FrameItem> = frameListValue

    /**
     * Defaults in list order are radius with value 5, color with 3 and blurriness with 4, so list
     * position does not follow the numeric values.
     */
    val optionList: DataSourceArrayList<IntegerItem> by PropertyBuilder(
        defValue = DataSourceArrayList<IntegerItem>().also {

            it.add(IntegerItem(
                5,
                FrameIds.USER_RADIUS_KEY,
                ImageSource.create(IconResources.frameRadiusIcon)
            ))


            it.add(IntegerItem(
                3,
                FrameIds.USER_COLOR_KEY,
                ImageSource.create(IconResources.frameColorIcon)
            ))
            it.add(IntegerItem(
                4,
                FrameIds.USER_BLURRINESS_KEY,
                ImageSource.create(IconResources.frameBlurrinessIcon)
            ))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    val quickOptionsList: DataSourceArrayList<IntegerItem> by PropertyBuilder(
        defValue = DataSourceArrayList<IntegerItem>().also {
            // SpaceFillItem and ImageToggleItem both go into a list typed by IntegerItem, so both
            // must be IntegerItem subtypes; the toggle with value 0 has one filler on each side.
            it.add(SpaceFillItem(1))
            it.add(ImageToggleItem(
                0,
                FrameIds.FRAME_KEY,
                ImageSource.create(IconResources.toFrontIcon)
            ))
            it.add(SpaceFillItem(1))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    public override fun clone(): Any = super.clone()

    /**
     * Sets the list of frames.
     */
    fun setFrameList(frameList: List<FrameItem>) {
        // Fills the existing list through setAll rather than binding a new one, so code holding
        // the instance from getFrameList sees the new frames.
        getFrameList().setAll(frameList)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigFrame> = object : Parcelable.Creator<UiConfigFrame> {
            override fun createFromParcel(source: Parcel): UiConfigFrame = UiConfigFrame(source)

            override fun newArray(size: Int): Array<UiConfigFrame?> = arrayOfNulls(size)
        }
    }
}
