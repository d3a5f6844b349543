package app.giphy

import app.giphy.stub.LocalGiphyServer
import kotlinx.coroutines.runBlocking

/**
 * Example: starts the local sticker search server, points the client at it, searches for the
 * words given (or "cat") and prints the titles found.
 */
object GiphySearchExample {
    @JvmStatic
    fun main(args: Array<String>) {
        val server = LocalGiphyServer().start()
        System.setProperty("giphy.baseUrl", server.baseUrl)
        val query = args.joinToString(" ").ifBlank { "cat" }
        val result = runBlocking {
            GiphyServiceProvider.getApiService().searchStickers(0, 25, "g", "en", "example", query)
        }
        println("${result.pagination.totalCount} stickers for \"$query\":")
        result.data.forEach { println("  ${it.title}  ${it.images.fixedHeight.url}") }
        server.stop()
    }
}
