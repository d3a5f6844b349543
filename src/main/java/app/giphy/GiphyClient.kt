package app.giphy

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Giphy API client with timeout configuration.
 *
 * Holds the HTTP client builder and the Retrofit instance used for all Giphy API requests.
 */
object GiphyClient {
    /**
     * All three builder settings take the same 30-second value, and every request shares this one
     * builder.
     */
    private val httpClientBuilder = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)

    /**
     * The base URL ends with a slash so relative endpoint paths such as v1/stickers/search resolve
     * beneath it. The system property giphy.baseUrl points the client at another server.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("giphy.baseUrl", "https://api.giphy.com/"))
        .addConverterFactory(GsonConverterFactory.create())
        .client(httpClientBuilder.build())
        .build()

    /**
     * Gets the Retrofit instance for Giphy API requests.
     *
     * @return Configured Retrofit instance with 30-second timeouts
     */
    fun getRetrofit(): Retrofit = retrofit
}
