/*
 * Stores a single integer crop mask radius, default 0, and supports cloning and restoring from a
 * Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The nullable parcel with a null default lets one constructor serve both a fresh instance and one
 * rebuilt from a Parcel.
 */
open class CropMaskSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    var radius: Int by PropertyBuilder(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("CropMaskSettings.RADIUS"),
            null, null, null, null, null)

    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CropMaskSettings> = object : Parcelable.Creator<CropMaskSettings> {
            override fun createFromParcel(source: Parcel): CropMaskSettings {
                // Passes the Parcel to the primary constructor so the parent can read state back
                // from it.
                return CropMaskSettings(source)
            }

            override fun newArray(size: Int): Array<CropMaskSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
