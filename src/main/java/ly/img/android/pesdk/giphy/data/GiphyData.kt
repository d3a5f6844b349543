package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName

/**
 * One answer of the sticker web API's search and trending endpoints: a page of stickers and where
 * it stands in the whole result.
 */
data class GiphyData(
    val data: List<GiphySticker>,
    val pagination: GiphyPagination,
)

/** A sticker found: its id, its title and the URLs of its images. */
data class GiphySticker(
    val id: String,
    val title: String,
    val images: GiphyImages,
)

/** The image renditions of a sticker; fixed height is the one a sticker list shows. */
data class GiphyImages(
    @SerializedName("fixed_height") val fixedHeight: GiphyImage,
)

/** One image rendition of a sticker. */
data class GiphyImage(
    val url: String,
)

/**
 * The page within the whole result: [offset] of its first sticker, [count] of stickers on it, and
 * [totalCount] of stickers the query found.
 */
data class GiphyPagination(
    val offset: Int,
    val count: Int,
    @SerializedName("total_count") val totalCount: Int,
)
