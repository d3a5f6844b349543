package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import kotlin.reflect.KClass

import config.ConfigKey
import ly.img.android.pesdk.backend.model.config.BaseAsset
import ly.img.android.pesdk.backend.model.config.CropAspect
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import resolver.AssetResolver

/**
 * This class connects a [ly.img.android.pesdk.backend.model.config.BaseAsset] with an id of this
 * asset. The assets are kept in one [ConfigKey] per config type.
 */
open class AssetConfig(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Maps each asset class to its list. By default only CropAspect is filled, with FREE_CROP
     * ahead of the fixed ratios.
     */
    private var assetMaps: HashMap<Class<out BaseAsset>, ConfigKey<in BaseAsset>> by PropertyBuilder(
        hashMapOf<Class<out BaseAsset>, ConfigKey<in BaseAsset>>().also {
            // Default CropAspects for the list of available aspect ratios.
            it[CropAspect::class.java] = ConfigKey<BaseAsset>(CropAspect::class.java).apply {
                add(CropAspect.FREE_CROP)
                add(CropAspect("imgly_crop_1_1", 1, 1, false))
                add(CropAspect("imgly_crop_16_9", 16, 9, false))
                add(CropAspect("imgly_crop_9_16", 9, 16, false))
                add(CropAspect("imgly_crop_4_3", 4, 3, false))
                add(CropAspect("imgly_crop_3_4", 3, 4, false))
                add(CropAspect("imgly_crop_3_2", 3, 2, false))
                add(CropAspect("imgly_crop_2_3", 2, 3, false))
            }
        },
        HashMap::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    private var resolver: HashMap<String, AssetResolver<*>> by PropertyBuilder(
        hashMapOf(),
        HashMap::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * Returns the ConfigKey of the given [BaseAsset] class, a new empty one is created
     * and stored if none exists yet.
     *
     * @param key is the class of an [BaseAsset] for a type connection
     * @return the current ConfigKey or a new empty one
     */
    private fun getOrCreateConfigList(key: Class<out BaseAsset>): ConfigKey<in BaseAsset> {
        // Reading the delegated property once means a newly created key is stored in the same map
        // that was checked.
        val configLists = assetMaps
        return configLists[key]
            ?: ConfigKey<BaseAsset>(key).apply { configLists[key] = this }
    }

    /**
     * Adds or removes the given [BaseAsset]'s in the ConfigKey of their config type.
     *
     * @param isRemoving true to remove the assets, false to add them
     * @param configs is a list of assets to add or remove
     */
    fun updateConfigs(
        isRemoving: Boolean,
        vararg configs: BaseAsset
    ) {
        // The ConfigKey of the previous asset is reused while the config type stays the same.
        var lastConfig: ConfigKey<in BaseAsset>? = null
        // An empty vararg changes nothing.
        for (asset in configs) {
            val id = asset.configType
            // A new lookup happens only when the type differs from the previous asset's, so [A, A,
            // B, A] looks up three times. Removing also creates an empty list for an unknown type.
            val configList: ConfigKey<in BaseAsset>? = if (lastConfig == null || id != lastConfig.getType()) {
                lastConfig = getOrCreateConfigList(id)

                lastConfig
            } else {
                lastConfig
            }
            if (isRemoving) {
                configList?.remove(asset)
            } else {
                configList?.add(asset)
            }
        }
    }

    /**
     * Adds the given list of [BaseAsset]'s to the ConfigKey of their config type.
     *
     * @param configs will be added to local sdk [AssetConfig].
     */
    fun addConfigs(vararg configs: BaseAsset) {
        updateConfigs(false, *configs)
    }

    /**
     * Searches the [BaseAsset] with the given id in the [ConfigKey] of the given type.
     *
     * @param id        the id of the [BaseAsset]
     * @param type      the class of the [BaseAsset]
     * @param <T>       is the class type params
     * @return an instance of [BaseAsset] or null if there is no such [BaseAsset]
     */
    fun <T : BaseAsset> findAssetById(type: Class<T>, id: String?): T? {
        val maps = assetMaps
        // Unlike getConfigList, this never creates a list and returns null for an unknown type.
        // The unchecked cast relies on each key's list holding assets of that class.
        return maps[type]?.let { it as ConfigKey<T> }?.findById(id)
    }

    /**
     * Searches the [BaseAsset] with the given id in the [ConfigKey] of the given type.
     *
     * @param id        the id of the [BaseAsset]
     * @param type      the [KClass] of the [BaseAsset]
     * @param <T>       is the class type params
     * @return an instance of [BaseAsset] or null if there is no such [BaseAsset]
     */
    fun <T : BaseAsset> getAssetById(type: KClass<T>, id: String?): T? {
        return findAssetById(type.java, id)
    }

    /**
     * Searches the [BaseAsset] with the given id in the [ConfigKey] of the given type.
     *
     * @param type      the class of the [BaseAsset]
     * @param id        the id of the [BaseAsset]
     * @param <T>       is the class type params
     * @throws RuntimeException if there is no such [BaseAsset]
     */
    fun <T : BaseAsset> requireAssetById(type: Class<T>, id: String): T {
        // Same lookup as findAssetById, but a missing asset is an error here rather than null.
        val asset: T? = findAssetById(type, id)
        if (asset == null) {
            throw RuntimeException("No asset found with ID \"$id\" and type \"$type\"")
        }
        return asset
    }

    /**
     * Unsecured method which expose the configList for the ConfigList classType param. If
     * the ConfigList does not exist this method will create a new one.
     *
     * @param type the class type for which the configList should be returned
     */
    fun <T : BaseAsset> getConfigList(type: KClass<T>): ConfigKey<T> {
        return getConfigList(type.java)
    }

    fun <T : BaseAsset> getConfigList(type: Class<T>): ConfigKey<T> {
        val maps = assetMaps
        // A missing list is created and stored, so later calls return the same instance.
        return maps[type]?.let { it as ConfigKey<T> } ?: ConfigKey<BaseAsset>(type).apply {
            maps[type] = this
        } as ConfigKey<T>
    }

    fun resolveAsset(id: String, data: Map<String, String>): AssetResolver<*>? {
        val resolvers: Map<String, AssetResolver<*>> = resolver
        // Returns null when no resolver is registered for the id. The map starts empty.
        return resolvers[id]?.resolve(data)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents() = 0

    /**
     * Asset registrations never count as changes, whatever was added or removed.
     */
    override fun hasChanges() = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AssetConfig> = object : Parcelable.Creator<AssetConfig> {
            override fun createFromParcel(source: Parcel) = AssetConfig(source)

            override fun newArray(size: Int) = arrayOfNulls<AssetConfig?>(size)
        }
    }
}
