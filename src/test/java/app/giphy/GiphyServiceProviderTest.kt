/*
 * Tests the sticker API client against a local stub server that is started once for the class. A
 * system property points the client at the stub before any test runs. The stub's data is fixed, so
 * the tests assert exact titles, ids and pagination for a paged search, an empty search and the
 * first trending page.
 */
package app.giphy

import app.giphy.stub.LocalGiphyServer
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test

class GiphyServiceProviderTest {
    companion object {
        private val server = LocalGiphyServer().start()

        @BeforeClass @JvmStatic
        fun pointClient() {
            System.setProperty("giphy.baseUrl", server.baseUrl)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    /**
     * A getter, so each test fetches the service after the property has been set.
     */
    private val api get() = GiphyServiceProvider.getApiService()

    @Test
    fun searchFindsMatchesByPage() = runBlocking {
        val cats = api.searchStickers(1, 1, "g", "en", "key", "cat")
        assertEquals(listOf("Grumpy Cat"), cats.data.map { it.title })
        // Offset 1 with a limit of 1 returns only the second of the three cat matches.
        assertEquals(listOf(1, 1, 3), cats.pagination.run { listOf(offset, count, totalCount) })

        val party = api.searchStickers(0, 10, "g", "en", "key", "party")
        assertEquals(listOf("dog01", "dog02", "cake01"), party.data.map { it.id })
        assertEquals(3, party.pagination.totalCount)
    }

    @Test
    fun searchWithoutMatchIsEmpty() = runBlocking {
        val none = api.searchStickers(0, 10, "g", "en", "key", "submarine")
        assertEquals(emptyList<Any>(), none.data)
        assertEquals(0, none.pagination.totalCount)
    }

    @Test
    fun trendingGivesFirstPage() = runBlocking {
        val trending = api.getTrendingStickers(0, 3, "g", "en", "key")
        assertEquals(listOf("Happy Cat", "Dancing Dog", "Grumpy Cat"), trending.data.map { it.title })
        assertEquals(listOf(0, 3, 8), trending.pagination.run { listOf(offset, count, totalCount) })
    }
}
