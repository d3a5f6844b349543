/*
 * Option item that also holds a DialogFragment class, and parcels that class after the superclass
 * data.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.DialogFragment

open class DialogItem : OptionItem {

    val dialogClass: Class<out DialogFragment>

    constructor(parcel: Parcel): super(parcel) {
        @Suppress("UNCHECKED_CAST")
        dialogClass = parcel.readSerializable() as Class<out DialogFragment>
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Stored by Java serialization after the superclass fields, matching the read order in the
        // parcel constructor.
        dest.writeSerializable(dialogClass)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DialogItem> = object : Parcelable.Creator<DialogItem> {
            override fun createFromParcel(source: Parcel) = DialogItem(source)
            override fun newArray(size: Int) = arrayOfNulls<DialogItem>(size)
        }
    }
}
