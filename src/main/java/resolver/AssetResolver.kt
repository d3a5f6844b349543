package resolver

import android.os.Parcelable

/**
 * Resolves an asset from the data of a configuration; parceled with the assets it made.
 */
interface AssetResolver<T> : Parcelable {
  fun resolve(data: Map<String, String>): AssetResolver<*>?
}
