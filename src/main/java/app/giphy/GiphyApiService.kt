package app.giphy

import hn.f_2
import hn.t_2
import ly.img.android.pesdk.giphy.data.GiphyData

/**
 * Giphy API service.
 *
 * Provides access to Giphy's sticker search and trending endpoints with
 * configurable request parameters.
 */
interface GiphyApiService {
    /**
     * Search for stickers matching a query.
     *
     * @param offset Index of the first result to return (for pagination)
     * @param limit Maximum number of results to return
     * @param rating Content rating filter
     * @param lang Language code for results
     * @param apiKey Giphy API key
     * @param q Search query string
     * @return [GiphyData] response containing matching stickers
     */
    @f_2("v1/stickers/search")
    suspend fun searchStickers(
        @t_2("offset") offset: Int,
        @t_2("limit") limit: Int,
        @t_2("rating") rating: String?,
        @t_2("lang") lang: String?,
        @t_2("api_key") apiKey: String,
        @t_2("q") q: String,
    ): GiphyData

    /**
     * Get trending stickers.
     *
     * @param offset Index of the first result to return (for pagination)
     * @param limit Maximum number of results to return
     * @param rating Content rating filter
     * @param lang Language code for results
     * @param apiKey Giphy API key
     * @return [GiphyData] response containing trending stickers
     */
    @f_2("v1/stickers/trending")
    suspend fun getTrendingStickers(
        @t_2("offset") offset: Int,
        @t_2("limit") limit: Int,
        @t_2("rating") rating: String?,
        @t_2("lang") lang: String?,
        @t_2("api_key") apiKey: String,
    ): GiphyData
}
