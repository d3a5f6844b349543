package app.giphy

/**
 * Provider for Giphy API service with lazy initialization.
 *
 * Provides a singleton instance of the Giphy API service that is initialized
 * only when first accessed.
 */
object GiphyServiceProvider {
    /**
     * The service is created on first access, and Kotlin's lazy is synchronized by default, so
     * concurrent first calls get one instance.
     */
    private val apiServiceLazy: GiphyApiService by lazy {
        GiphyClient.getRetrofit().create(GiphyApiService::class.java)
    }

    /**
     * Gets the lazily created Giphy API service.
     *
     * @return [GiphyApiService] instance for making API calls
     */
    fun getApiService(): GiphyApiService = apiServiceLazy
}
