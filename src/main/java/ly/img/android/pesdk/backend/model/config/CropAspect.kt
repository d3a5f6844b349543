package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal
import java.math.MathContext

/**
 * An aspect ratio that the crop can be kept to, with the mask that the crop shows.
 * [width] and [height] are the parts of the ratio, 0 or less for a free crop; [isFixed] is true
 * if the aspect keeps its orientation when the image is turned.
 */
open class CropAspect : BaseAsset {
    val width: Int
    val height: Int
    val isFixed: Boolean
    val isCropMaskEnabled: Boolean
    val shouldExportWithCropMask: Boolean
    val cropMaskColor: Int
    val cropMaskCornerRadius: Float

    @JvmOverloads
    constructor(
        id: String,
        width: Int,
        height: Int,
        isFixed: Boolean,
        isCropMaskEnabled: Boolean = false,
        shouldExportWithCropMask: Boolean = false,
        cropMaskColor: Int = 0,
        cropMaskCornerRadius: Float = 0.5f
    ) : super(id) {
        this.width = width
        this.height = height
        this.isFixed = isFixed
        this.isCropMaskEnabled = isCropMaskEnabled
        this.shouldExportWithCropMask = shouldExportWithCropMask
        this.cropMaskColor = cropMaskColor
        this.cropMaskCornerRadius = cropMaskCornerRadius
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        width = parcel.readInt()
        height = parcel.readInt()
        isFixed = parcel.readByte().toInt() == 1
        isCropMaskEnabled = parcel.readByte().toInt() == 1
        shouldExportWithCropMask = parcel.readByte().toInt() == 1
        cropMaskColor = parcel.readInt()
        cropMaskCornerRadius = parcel.readFloat()
    }

    override val configType: Class<out BaseAsset>
        get() = CropAspect::class.java

    /** True if the crop is free, not kept to a ratio. */
    val isFreeCrop: Boolean
        get() = width <= 0 || height <= 0

    /** width / height, or -1 for a free crop. */
    val aspectRatio: BigDecimal
        get() = if (isFreeCrop) BigDecimal(-1) else BigDecimal(width).divide(BigDecimal(height), MathContext.DECIMAL32)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeByte(if (isFixed) 1 else 0)
        dest.writeByte(if (isCropMaskEnabled) 1 else 0)
        dest.writeByte(if (shouldExportWithCropMask) 1 else 0)
        dest.writeInt(cropMaskColor)
        dest.writeFloat(cropMaskCornerRadius)
    }

    companion object {
        /** The aspect of a crop that is kept to no ratio. */
        @JvmField
        val FREE_CROP = CropAspect("imgly_crop_free", 0, 0, false)

        @JvmField
        val CREATOR: Parcelable.Creator<CropAspect> = object : Parcelable.Creator<CropAspect> {
            override fun createFromParcel(source: Parcel) = CropAspect(source)
            override fun newArray(size: Int) = arrayOfNulls<CropAspect>(size)
        }
    }
}
