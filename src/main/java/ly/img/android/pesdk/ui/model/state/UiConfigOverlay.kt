/*
 * Holds two settings properties for the overlay tool, each a default list handed to
 * PropertyBuilder with RevertStrategy.PRIMITIVE: overlayList keyed by id strings, and
 * blendModeList pairing a name string with an AssetMode. Both are val, so only their contents can
 * change. The constructor lacks @JvmOverloads, so Java code must pass the Parcel argument (or
 * null) explicitly; CREATOR passes the source Parcel.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import app.export.AssetMode
import app.itemlist.IdentifiedItemList
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.BlendModeItem
import ly.img.android.pesdk.ui.panels.item.OverlayItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * UI settings of the overlay tool: the overlays offered (each keyed by the id of its OverlayAsset)
 * and the blend modes.
 */
open class UiConfigOverlay(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The first entry uses the fallback icon instead of an overlay drawable of its own, while the
     * other two point at their overlay images.
     */
    val overlayList: IdentifiedItemList<OverlayItem> by PropertyBuilder(
        IdentifiedItemList<OverlayItem>().apply {
            add(OverlayItem("imgly_overlay_none", R.string.imgly_overlay_name_none, ImageSource.create(R.drawable.imgly_icon_fallback)))
            add(OverlayItem("imgly_overlay_sun", R.string.imgly_overlay_name_sun, ImageSource.create(R.drawable.imgly_overlay_sun)))
            add(OverlayItem("imgly_overlay_band", R.string.imgly_overlay_name_band, ImageSource.create(R.drawable.imgly_overlay_band)))
        },
        IdentifiedItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Nine entries, one per AssetMode added, in the order the list shows them. An AssetMode not
     * added here can't be picked from this list.
     */
    val blendModeList: DataSourceArrayList<BlendModeItem> by PropertyBuilder(
        DataSourceArrayList<BlendModeItem>().apply {
            add(BlendModeItem(R.string.imgly_blend_mode_normal, AssetMode.NORMAL))
            add(BlendModeItem(R.string.imgly_blend_mode_screen, AssetMode.SCREEN))
            add(BlendModeItem(R.string.imgly_blend_mode_darken, AssetMode.DARKEN))
            add(BlendModeItem(R.string.imgly_blend_mode_lighten, AssetMode.LIGHTEN))
            add(BlendModeItem(R.string.imgly_blend_mode_overlay, AssetMode.OVERLAY))
            add(BlendModeItem(R.string.imgly_blend_mode_multiply, AssetMode.MULTIPLY))
            add(BlendModeItem(R.string.imgly_blend_mode_color_burn, AssetMode.COLOR_BURN))
            add(BlendModeItem(R.string.imgly_blend_mode_hard_light, AssetMode.HARD_LIGHT))
            add(BlendModeItem(R.string.imgly_blend_mode_soft_light, AssetMode.SOFT_LIGHT))
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigOverlay> = object : Parcelable.Creator<UiConfigOverlay> {
            override fun createFromParcel(source: Parcel) = UiConfigOverlay(source)

            override fun newArray(size: Int) = arrayOfNulls<UiConfigOverlay?>(size)
        }
    }
}
