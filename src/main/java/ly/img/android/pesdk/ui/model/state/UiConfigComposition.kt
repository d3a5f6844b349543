/*
 * Holds the parcelable settings for the video composition panel: whether clips may be added, the
 * intent used to pick them, and the quick-option lists for the main view and the trim view. Each
 * setting is a delegated property built with PropertyBuilder from a default value and its Java
 * class. Both option lists are assembled as groups through ItemGroupFactory.addGroups.
 * isRevertible is overridden to report false, and CREATOR rebuilds instances from a Parcel.
 */
package ly.img.android.pesdk.ui.model.state

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.ImageToggleItem
import ly.img.android.pesdk.ui.panels.item.IntegerItem
import ly.img.android.pesdk.ui.panels.item.ItemGroupFactory
import ly.img.android.pesdk.utils.DataSourceArrayList

import resources.IconResources
import resources.IdResources

open class UiConfigComposition(parcel: Parcel? = null) : ImglySettings(parcel) {

    companion object {
        /**
         * As a static field on the Java class, CREATOR is what Android's Parcelable machinery uses
         * to rebuild instances through the Parcel constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigComposition> = object : Parcelable.Creator<UiConfigComposition> {
            override fun createFromParcel(source: Parcel): UiConfigComposition {
                return UiConfigComposition(source)
            }

            override fun newArray(size: Int): Array<UiConfigComposition?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun clone(): Any = super.clone()

    /**
     * Returns false whatever the property values are, so this settings object always reports that
     * it cannot be reverted.
     */
    override fun isRevertible() = false

    /**
     * Defaults to true. Boolean::class.javaObjectType passes the boxed java.lang.Boolean class
     * rather than the primitive boolean class.
     */
    var allowAddVideoClips: Boolean by PropertyBuilder(
            true,
            Boolean::class.javaObjectType,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(),
            null, null, null, null, null
    )

    var addVideoIntent: Intent by PropertyBuilder(
            Intent(
                    Intent.ACTION_PICK
            ).apply {
                // setDataAndType sets both values together, because calling setData and setType
                // one after the other would make each call clear the value the other had set.
                setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*")
                // EXTRA_MIME_TYPES repeats the video filter for pickers that read the extra
                // instead of the type. EXTRA_ALLOW_MULTIPLE lets the user choose several clips in
                // one pick, so the result may carry more than one URI.
                putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*"))
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            },
            Intent::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(),
            null, null, null, null, null
    )

    var quickOptionList: DataSourceArrayList<IntegerItem> by PropertyBuilder(
            DataSourceArrayList<IntegerItem>().apply {
                // Three groups are passed, and the first and last are empty, so the play/pause
                // toggle is the only item and sits in the middle group.
                ItemGroupFactory.addGroups(
                        list = this,
                        groups = listOf(
                                emptyList(),
                                listOf(ImageToggleItem(
                                        0,
                                        IdResources.title_composition_option,
                                        ImageSource.create(IconResources.imgly_icon_play_pause_option)
                                )),
                                emptyList()
                        )
                )
            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(),
            null, null, null, null, null
    )

    /**
     * The list of the quick options in the time trimming view.
     */
    var quickOptionListTrimView: DataSourceArrayList<IntegerItem> by PropertyBuilder(
            DataSourceArrayList<IntegerItem>().apply {
                // Here the delete icon fills the first group and the play/pause toggle fills the
                // second, while the third group is left empty; both items use
                // title_composition_option as their title.
                ItemGroupFactory.addGroups(
                        list = this,
                        groups = listOf(
                                listOf(
                                        IconItem(
                                                3,
                                                IdResources.title_composition_option,
                                                ImageSource.create(IconResources.imgly_icon_delete)
                                        )
                                ),
                                listOf(
                                        ImageToggleItem(
                                                2,
                                                IdResources.title_composition_option,
                                                ImageSource.create(IconResources.imgly_icon_play_pause_option)
                                        )
                                ),
                                emptyList()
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
