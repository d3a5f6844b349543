package app.giphy

import retrofit2.http.GET
import retrofit2.http.Query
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
    @GET("v1/stickers/search")
    suspend fun searchStickers(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int,
        @Query("rating") rating: String?,
        @Query("lang") lang: String?,
        @Query("api_key") apiKey: String,
        @Query("q") q: String,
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
    @GET("v1/stickers/trending")
    suspend fun getTrendingStickers(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int,
        @Query("rating") rating: String?,
        @Query("lang") lang: String?,
        @Query("api_key") apiKey: String,
    ): GiphyData
}
