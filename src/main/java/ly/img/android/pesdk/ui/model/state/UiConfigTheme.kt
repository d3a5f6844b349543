/*
 * Holds a single integer theme setting, starting at 0, as a parcelable ImglySettings object.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The class provides the state to how an extension or the sdk should theme itself
 *
 */
open class UiConfigTheme : ImglySettings {
    /**
     * Defaults to 0; unlike the list configs, it is built with RevertStrategy.NONE and false
     * instead of PRIMITIVE and true.
     */
    var theme: Int by PropertyBuilder(
        0, Int::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Creates a fresh instance holding the default theme.
     */
    constructor()

    /**
     * Protected, so outside code restores instances through CREATOR rather than calling it
     * directly.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    companion object {
        /**
         * @suppress
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigTheme> = object : Parcelable.Creator<UiConfigTheme> {
            override fun createFromParcel(source: Parcel): UiConfigTheme {
                return UiConfigTheme(source)
            }

            override fun newArray(size: Int): Array<UiConfigTheme?> {
                return arrayOfNulls(size)
            }
        }
    }
}
