package ly.img.android.pesdk.backend.model.config

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import geometry.ImageSize
import java.math.BigDecimal
import java.math.MathContext
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.DecimalThreshold
import patterns.Pattern
import transform.RectPool

/**
 * Container for image frame information.
 */
open class FrameConfig : BaseAsset {

    /**
     * Return a Pattern or null if this image frame doesn't contain one.
     *
     * @return pattern or null
     */
    var pattern: Pattern?
        private set

    /**
     * Returns the cache key for this image frame.
     *
     * @return cache key
     */
    val cacheKey: Int

    /**
     * Return how much the image frame is scaled.
     *
     * @return image frame scale
     */
    val scale: Float

    /**
     * Returns if a filter should be applied to the image frame.
     *
     * @return true if a filter should be applied
     */
    val smoothing: Boolean

    /**
     * Returns the [ImageSource] of the image frame.
     *
     * @return the frame source or null
     */
    val frameSource: ImageSource?
    val thumbnailSource: ImageSource?

    // Cached value behind [imageLimit]
    private var limitRect: Rect?

    /**
     * Returns the [Rect] containing information for how the image frame is limited.
     *
     * @return the limits for how the image frame is restricted in width and height
     */
    open val imageLimit: Rect?
        get() {
            // Computed on first access only. A value restored from a Parcel is non-null, so it is
            // used as is and not recomputed.
            if (limitRect == null) {
                limitRect = computeBounds()
            }
            return limitRect
        }

    private val dimensionLimit: CropAspect?


    private var bounds: Rect? = null

    /**
     * Returns the ratio of the dimension limit, or of the image limit if there is none,
     * or null if the frame is unresolved.
     */
    open val ratio: BigDecimal?
        get() = when {
            // Checked first: a frame with no source gets a 0x0 rect, and aspectRatio would then
            // throw ArithmeticException dividing by a zero height.
            isUnresolved -> null
            // A limited dimension limit wins over the frame size. Otherwise a 1200x800 source
            // gives 1.5 and a 1000x300 source gives 3.333333 (DECIMAL32, seven significant
            // digits).
            dimensionLimit != null && !dimensionLimit!!.isFreeCrop -> dimensionLimit!!.aspectRatio
            else -> aspectRatio
        }

    /**
     * Returns the aspect ratio for the [Rect] given by [.getImageLimit].
     *
     * @return the ratio between width and height
     * @see .getImageLimit
     */
    open val aspectRatio: BigDecimal
        get() = BigDecimal(imageLimit!!.width()).divide(
            BigDecimal(imageLimit!!.height()),
            MathContext.DECIMAL32
        )

    /**
     * True for pattern frames and for frames with no source. Callers should check this before
     * calling aspectRatio.
     */
    open val isUnresolved: Boolean
        get() = pattern != null || isEmptySource

    /**
     * Returns if the image frame has the same limit as the CropAspect passed, false otherwise.
     *
     * @param limit the CropAspect to be checked
     * @return true if the image frame has the same aspect ratio as the passed aspect
     */
    open fun matchesLimit(limit: CropAspect?): Boolean {
        // Identity check: a frame without a limit matches a null limit, and the same CropAspect
        // instance always matches.
        if (dimensionLimit === limit) {
            return true
        }
        if (limit != null) {
            val limitRatio = limit.aspectRatio
            val ratioThis = ratio
            // When this frame has no ratio, the limit's own ratio is subtracted, so diff is zero.
            val diff = limitRatio.subtract(ratioThis ?: limit.aspectRatio).abs()
            if (!DecimalThreshold.of(diff).isAtLeast(BigDecimal(TOLERANCE))) {
                return true
            }
        }
        return false
    }

    /**
     * Returns whether this image frame has no dimension limit.
     *
     * @return true if the image frame has no dimension limit, false otherwise
     */
    open val hasNoLimit: Boolean
        get() = dimensionLimit == null || dimensionLimit!!.isFreeCrop

    /**
     * Lets Java callers leave out smoothing.
     */
    @JvmOverloads
    constructor(
        id: String,
        pattern: Pattern?,
        scale: Float,
        smoothing: Boolean = false
    ) : this(id, pattern, scale, smoothing, Int.MIN_VALUE)

    /**
     * Public construction always passes Int.MIN_VALUE, so all such frames share one cacheKey and
     * one hashCode. Sources and limits stay null, so the frame depends only on its pattern.
     */
    private constructor(
        id: String,
        pattern: Pattern?,
        scale: Float,
        smoothing: Boolean,
        cacheKey: Int
    ) : super(id) {
        frameSource = null
        thumbnailSource = null
        limitRect = null
        dimensionLimit = null
        this.pattern = pattern
        this.smoothing = smoothing
        this.scale = scale
        isTemporary = false
        this.cacheKey = cacheKey
    }

    override val configType: Class<out BaseAsset>
        get() = FrameConfig::class.java

    /** The group of frames made for one image shape; -1 for none. */
    open val groupId: Int
        get() = -1

    open val isEmptySource: Boolean
        get() = frameSource == null && pattern == null

    /**
     * Returns the bounds of the frame source, computed once.
     */
    open fun computeBounds(): Rect {
        if (bounds == null) {
            // A null frame source yields a 0x0 rect.
            val size = frameSource?.size ?: ImageSize.EMPTY
            bounds = RectPool.obtain(0, 0, size.width, size.height)
        }
        // The same cached Rect is returned on every call, so changes made by a caller are seen by
        // later callers.
        return bounds!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as FrameConfig
        return cacheKey == that.cacheKey &&
            (frameSource != null && frameSource == that.frameSource ||
                frameSource == null && that.frameSource == null) &&
            (thumbnailSource != null && thumbnailSource == that.thumbnailSource ||
                thumbnailSource == null && that.thumbnailSource == null) &&
            scale == that.scale &&
            pattern == that.pattern
    }

    /**
     * Uses cacheKey only, and equals also compares cacheKey, so equal objects always get equal
     * hashes.
     */
    override fun hashCode(): Int {
        return cacheKey
    }

    /**
     * Reading is positional: this order and the types must match the Parcel constructor exactly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeByte((if (isTemporary) 1 else 0).toByte())
        dest.writeParcelable(frameSource, flags)
        dest.writeParcelable(thumbnailSource, flags)
        dest.writeParcelable(dimensionLimit, flags)
        dest.writeParcelable(limitRect, flags)
        dest.writeInt(cacheKey)
        dest.writeParcelable(pattern, flags)
        dest.writeFloat(scale)
        // Written as an int, unlike isTemporary, which is a byte; the reader must use readInt
        // here.
        dest.writeInt(if (smoothing) 1 else 0)
        dest.writeParcelable(bounds, flags)
    }

    protected constructor(`in`: android.os.Parcel) : super(`in`) {
        isTemporary = `in`.readByte().toInt() != 0
        frameSource = `in`.readParcelable(ImageSource::class.java.classLoader)
        thumbnailSource = `in`.readParcelable(ImageSource::class.java.classLoader)
        dimensionLimit = `in`.readParcelable(CropAspect::class.java.classLoader)
        limitRect = `in`.readParcelable(Rect::class.java.classLoader)
        cacheKey = `in`.readInt()

        pattern = `in`.readParcelable<Pattern>(Pattern::class.java.classLoader)
        scale = `in`.readFloat()
        smoothing = `in`.readInt() != 0
        bounds = `in`.readParcelable(Rect::class.java.classLoader)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Has no pattern and no source, so isUnresolved is true and ratio is null.
         */
        @JvmField
        val NONE = FrameConfig("imgly_frame_none", null, 1.0f)

        /**
         * Mutable and shared by every FrameConfig.
         */
        @JvmField
        var TOLERANCE = 0.001

        @JvmField
        val CREATOR: Parcelable.Creator<FrameConfig> =
            object : Parcelable.Creator<FrameConfig> {
                override fun createFromParcel(source: Parcel): FrameConfig {
                    return FrameConfig(source)
                }

                override fun newArray(size: Int): Array<FrameConfig?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
