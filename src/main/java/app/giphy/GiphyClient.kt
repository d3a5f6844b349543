package app.giphy

import en.u_2
import im.a0_2
import java.util.concurrent.TimeUnit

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
    private val httpClientBuilder = a0_2.a_2()
        .g(30, TimeUnit.SECONDS)
        .T(30, TimeUnit.SECONDS)
        .X(30, TimeUnit.SECONDS)

    /**
     * The base URL ends with a slash so relative endpoint paths such as v1/stickers/search resolve
     * beneath it.
     */
    private val retrofit: u_2 = u_2.b_2()
        .c("https://api.giphy.com/")
        .a(fn.a_2.f())
        .f(httpClientBuilder.c())
        .d()

    /**
     * Gets the Retrofit instance for Giphy API requests.
     *
     * @return Configured Retrofit instance with 30-second timeouts
     */
    fun getRetrofit(): u_2 = retrofit
}
