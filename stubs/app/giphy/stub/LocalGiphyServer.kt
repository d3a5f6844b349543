/*
 * Stand-in for the Giphy web API (https://api.giphy.com/), an outside server that this machine
 * can't reach: a local HTTP server on 127.0.0.1 that answers v1/stickers/search (the query's words
 * against its own small sticker set) and v1/stickers/trending (the set by views), both paged by
 * offset and limit, in the web API's JSON shape. Point the client at it with the system property
 * giphy.baseUrl=http://127.0.0.1:PORT/ ; start it alone with main(port).
 */
package app.giphy.stub

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class LocalGiphyServer(port: Int = 0) {
    private class Sticker(val id: String, val title: String, val tags: List<String>, val views: Int)

    private val stickers = listOf(
        Sticker("cat01", "Happy Cat", listOf("cat", "happy", "smile"), 900),
        Sticker("cat02", "Grumpy Cat", listOf("cat", "grumpy", "angry"), 700),
        Sticker("cat03", "Sleepy Cat", listOf("cat", "sleep", "tired"), 300),
        Sticker("dog01", "Dancing Dog", listOf("dog", "dance", "party"), 800),
        Sticker("dog02", "Party Dog", listOf("dog", "party", "birthday"), 400),
        Sticker("cake01", "Birthday Cake", listOf("cake", "birthday", "party"), 600),
        Sticker("sun01", "Sunny Day", listOf("sun", "weather", "happy"), 500),
        Sticker("rain01", "Rainy Day", listOf("rain", "weather", "sad"), 200),
    )

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The URL to set as giphy.baseUrl. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/v1/stickers/search") { exchange ->
            val words = query(exchange)["q"].orEmpty().lowercase().split(' ').filter { it.isNotBlank() }
            answer(exchange, stickers.filter { s ->
                words.isNotEmpty() && words.all { w -> w in s.title.lowercase().split(' ') || w in s.tags }
            })
        }
        server.createContext("/v1/stickers/trending") { exchange ->
            answer(exchange, stickers.sortedByDescending { it.views })
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            val (key, value) = it.split('=', limit = 2)
            key to URLDecoder.decode(value, "UTF-8")
        }

    /** Writes the page [offset, offset + limit) of [found] (limit 25 where none is given). */
    private fun answer(exchange: HttpExchange, found: List<Sticker>) {
        val params = query(exchange)
        val offset = params["offset"]?.toIntOrNull()?.coerceIn(0, found.size) ?: 0
        val limit = params["limit"]?.toIntOrNull()?.coerceAtLeast(0) ?: 25
        val page = found.drop(offset).take(limit)
        val body = Gson().toJson(mapOf(
            "data" to page.map {
                mapOf("type" to "sticker", "id" to it.id, "title" to it.title,
                    "images" to mapOf("fixed_height" to mapOf("url" to "${baseUrl}media/${it.id}/200.gif")))
            },
            "pagination" to mapOf("offset" to offset, "count" to page.size, "total_count" to found.size),
            "meta" to mapOf("status" to 200, "msg" to "OK"),
        )).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    companion object {
        /** Starts the server on the port given (8080 where none is) until the process ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = LocalGiphyServer(args.firstOrNull()?.toInt() ?: 8080).start()
            println("Sticker search server at ${server.baseUrl}")
        }
    }
}
