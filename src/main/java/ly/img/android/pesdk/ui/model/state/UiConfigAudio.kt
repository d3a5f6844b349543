/*
 * Configuration for the audio tool, kept as parcelable settings. quickOptionList starts filled by
 * ItemGroupFactory with a delete icon item and a play/pause toggle item. Audio tracks live in a
 * private IdentifiedItemList that callers reach through getAudioTrackLists or refill with
 * setAudioTracks. Whether the tool is offered depends on isAllowedFor with the AUDIO option, and
 * trimming is always reported as not allowed.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import app.itemlist.IdentifiedItemList

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.ImageToggleItem
import ly.img.android.pesdk.ui.panels.item.IntegerItem
import ly.img.android.pesdk.ui.panels.item.ItemGroupFactory
import ly.img.android.pesdk.ui.panels.item.KeyedItem
import ly.img.android.pesdk.utils.DataSourceArrayList

import config.ConfigOption

import resources.IconResources
import resources.IdResources

open class UiConfigAudio @JvmOverloads constructor(source: Parcel? = null) : ImglySettings(source) {

    /**
     * The list of all quick options.
     */
    val quickOptionList: DataSourceArrayList<IntegerItem> by PropertyBuilder(
            DataSourceArrayList<IntegerItem>().also {
                // Three groups are added in order: the delete icon item with id 1, the play/pause
                // toggle with id 0, and an empty group.
                ItemGroupFactory.addGroups(list = it, groups = listOf(
                        listOf(
                                IconItem(
                                        1,
                                        IdResources.quickOptionTitle,
                                        ImageSource.create(IconResources.imgly_icon_delete)
                                )
                        ),
                        listOf(
                                ImageToggleItem(
                                        0,
                                        IdResources.quickOptionTitle,
                                        ImageSource.create(IconResources.imgly_icon_play_pause_option)
                                )

                        ),
                        listOf()
                ))
            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(),
            null,
            null,
            null,
            null,
            null
    )

    /**
     * Kept private behind getAudioTrackLists; both list properties use RevertStrategy.PRIMITIVE.
     */
    private val audioTrackListsValue: IdentifiedItemList<KeyedItem> by PropertyBuilder(
            IdentifiedItemList(),
            IdentifiedItemList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(),
            null,
            null,
            null,
            null,
            null
    )

    final override val isAllowed get() = isAllowedFor(ConfigOption.AUDIO)

    /**
     * The items of the audio track list drawer.
     */
    fun getAudioTrackLists() = audioTrackListsValue

    /**
     * This is only a convenient method to add a custom audio track drawer items
     */
    fun setAudioTracks(vararg value: KeyedItem) {
        // Replaces the contents of the same list instance the getter returns; called with no
        // arguments, it passes an empty list.
        getAudioTrackLists().setAll(listOf(*value))
    }

    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Returns a constant false, whatever the other settings are.
     */
    fun isTrimAllowed() = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigAudio> = object : Parcelable.Creator<UiConfigAudio> {
            // Rebuilds the settings through the Parcel constructor.
            override fun createFromParcel(source: Parcel) = UiConfigAudio(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigAudio>(size)
        }
    }

}
