package util

import ly.img.android.pesdk.backend.model.config.BaseAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import kotlin.reflect.KClass

/**
 * The asset of the given type and id in [assetConfig].
 * @throws RuntimeException if there is none.
 */
fun <T : BaseAsset> lookupAsset(assetConfig: AssetConfig, type: KClass<T>, id: String): T = assetConfig.requireAssetById(type.java, id)
