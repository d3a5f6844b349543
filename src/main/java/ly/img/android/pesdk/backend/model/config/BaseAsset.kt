package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable
import resolver.AssetResolver

abstract class BaseAsset : Parcelable {
    /** The ID that without an version suffix. */
    val idWithoutVersion: String
    /** The optional version information of the id. */
    open val legacyVersion: SemVersion?
        get() = null
    /**
     * Additional information about the hierarchy of assets.
     */
    var parentId: String? = null
    var resolver: AssetResolver<*>? = null
        private set
    /** Whether this asset is a temporary one or not */
    var isTemporary = false
        protected set

    @JvmOverloads
    constructor(id: String) : super() {
        // Equality and hashing use only this id. Generated ids carry a fresh random UUID, so two
        // assets built from the same source that way are never equal.
        idWithoutVersion = id
    }

    /**
     * Field order must match writeToParcel: parentId, id, temporary byte, resolver.
     */
    protected constructor(parcel: Parcel) : super() {
        parentId = parcel.readString()
        idWithoutVersion = parcel.readString()!!
        // Only the byte 1 reads as temporary.
        isTemporary = parcel.readByte().toInt() == 1
        val classLoader =
            AssetResolver::class.java.classLoader!!
        // The class loader of AssetResolver is used so that the parcelled resolver class can be
        // found.
        resolver = parcel.readParcelable(classLoader)
    }


    /**
     * The concrete asset class.
     */
    abstract val configType: Class<out BaseAsset>

    /**
     * Flags this asset as temporary and remembers the optional resolver.
     */
    @JvmOverloads
    protected fun flagAsTemporary(resolver: AssetResolver<*>? = null) {
        this.resolver = resolver
        isTemporary = true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(parentId)
        dest.writeString(idWithoutVersion)
        dest.writeByte((if (isTemporary) 1 else 0).toByte())
        dest.writeParcelable(resolver,
            flags
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Both must be the same concrete class, so assets of different types with the same id are
        // not equal.
        if (other == null || javaClass != other.javaClass) return false
        val baseAsset = other as BaseAsset
        return idWithoutVersion == baseAsset.idWithoutVersion
    }

    override fun hashCode(): Int {
        return idWithoutVersion.hashCode()
    }

    /**
     * The ID, that specifies the asset. This is mainly used to easily determine if an asset belongs
     * to an specific collection.
     * For Assets which do not have a version yet this is the [idWithoutVersion], otherwise is is a
     * something like "$idWithoutVersion-v$semVerMajor_$semVerMinor_$semVerPatch"
     */
    fun getId(): String {
        // Read once into a local so the open getter runs only once and the smart cast applies.
        // Example: id "foo" with version 1.2.3 gives "foo-v1_2_3".
        val legacyVersion = legacyVersion
        return legacyVersion?.let {
            "$idWithoutVersion-v${it.major}_${it.minor}_${it.patch}"
        } ?: idWithoutVersion
    }

    interface AssetList {
        fun getAsset(index: Int): BaseAsset
        val count: Int
    }
}
