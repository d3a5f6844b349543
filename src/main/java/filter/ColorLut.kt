/*
 * Holds a filter configuration built from an image source laid out as a grid of columns by rows,
 * plus a texture size that is either given up front or filled in later from the image. The
 * five-argument constructor throws unless the given size is a power of two. Both constructors only
 * log a warning when the grid looks too large for the texture. loadBitmap decodes the image, fills
 * a missing texture size from the bitmap width and logs an error when the bitmap is not a square
 * of that size. Parcel writing and the protected Parcel constructor handle columns, rows, texture
 * size and image in the same order, and CREATOR rebuilds instances through that constructor.
 */
package filter

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.BaseAsset
import ly.img.android.pesdk.utils.ThreadUtils

open class ColorLut : FilterConfig, FilterConfig.FilterMarker {

    override val intensity = 0f
    override val baseScale = 1f

    private val imageSource: ImageSource
    val columns: Int
    val rows: Int
    /**
     * A value of -1 means the size is unknown. Off the UI thread, the first read replaces it with
     * the image source's width.
     */
    var textureSize: Int = -1
        get() {
            if (field == -1) {

                // When ThreadUtils.thisIsUiThread() is true the getter returns -1 without storing anything, so
                // a later call can still fill the field.
                if (ThreadUtils.thisIsUiThread()) {
                    return field
                }
                field = imageSource.size.width
            }
            return field
        }
        private set

    constructor(
        identifier: String?,
        lutImageSource: ImageSource,
        columns: Int,
        rows: Int
    ) : super(identifier!!) {
        this.imageSource = lutImageSource
        this.columns = columns
        this.rows = rows
        // Leaves the size unknown so that it is loaded lazily, either by the getter or by
        // loadBitmap.
        this.textureSize = -1
    }

    constructor(
        identifier: String?,
        lutImageSource: ImageSource,
        columns: Int,
        rows: Int,
        textureSize: Int
    ) : super(identifier!!) {
        this.imageSource = lutImageSource
        this.columns = columns
        this.rows = rows
        this.textureSize = textureSize

        // A power of two has a single set bit, so masking with one less gives 0. For example, 512
        // and 511 is 0, which passes, while 500 and 499 is 496, which throws.
        if (textureSize and (textureSize - 1) != 0) {
            throw RuntimeException("TextureSize must be pow of 2!: 64, 128, 256, 512, 1024, 2048, 4096")
        }

        // This only logs. A 16 by 16 grid (256 tiles) does not warn, but 17 by 16 (272) does. With
        // a size of 512, more than 128 columns also warns.
        if (columns * rows > 256
            || columns > textureSize / 4
            || rows > textureSize / 4
        ) {
            Log.i("Lut", "Warning: ColorLut configuration seems to be wrong")
        }
    }

    /**
     * Ignores textureSize, so two instances that differ only in texture size are equal. hashCode
     * uses the same three fields.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val colorLut = o as ColorLut

        if (columns != colorLut.columns) return false
        if (rows != colorLut.rows) return false
        return imageSource == colorLut.imageSource
    }

    /**
     * Reads the Bitmap in this ImageSource.
     *
     * @return The Bitmap reference
     */
    fun loadBitmap(): Bitmap {
        // Throws if the image source yields no bitmap.
        val bitmap = imageSource.bitmap!!
        if (textureSize == -1) {
            textureSize = bitmap.width
        }
        if (rows * columns > 256
            || columns > textureSize / 4
            || rows > textureSize / 4
        ) {
            Log.i("Lut", "Warning: ColorLut configuration seems to be wrong")
        }
        // Only logs. The bitmap is returned even when its width or height differs from
        // textureSize.
        if (textureSize != bitmap.width || textureSize != bitmap.height) {
            Log.e(
                "Lut",
                "Error: ColorLut bitmap image size do not match \"textureSize\" configuration. The result will be wrong or in bad quality!"
            )
        }

        return bitmap
    }

    override fun hashCode(): Int {
        var result = columns
        result = 31 * result + rows
        result = 31 * result + imageSource.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(columns)
        dest.writeInt(rows)
        // Goes through the getter, so on the UI thread an unknown size is written as -1.
        dest.writeInt(textureSize)
        dest.writeParcelable(imageSource, flags)
    }

    override val configType: Class<out BaseAsset>
        get() = FilterConfig::class.java

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. It throws if the image
     * source comes back null.
     */
    protected constructor(`in`: Parcel) : super(`in`) {
        columns = `in`.readInt()
        rows = `in`.readInt()
        textureSize = `in`.readInt()
        imageSource = `in`.readParcelable(ImageSource::class.java.classLoader)!!
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ColorLut> = object : Parcelable.Creator<ColorLut> {
            override fun createFromParcel(source: Parcel): ColorLut {
                return ColorLut(source)
            }

            override fun newArray(size: Int): Array<ColorLut?> {
                return arrayOfNulls(size)
            }
        }
    }
}
