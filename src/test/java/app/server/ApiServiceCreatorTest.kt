package app.server

import app.api.BookApi
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.InetSocketAddress

class ApiServiceCreatorTest {

    @Test
    fun readsTheEnvelopeFromTheHostSetting() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        var query = ""
        var version = ""
        server.createContext("/api/category/get") { exchange ->
            query = exchange.requestURI.query
            version = exchange.requestHeaders.getFirst("version")
            val body = """{"code":"0","msg":"","data":[{"id":7,"name":"Novels"}]}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            System.setProperty("api.host", "http://127.0.0.1:${server.address.port}")
            val result = ApiServiceCreator.createService(BookApi::class.java).bookCategory(3).execute().body()!!
            assertEquals("0", result.code)
            assertEquals("Novels", result.data.single().name)
            assertEquals("parentId=3&t=book", query)
            assertEquals("4.1.0", version)
        } finally {
            server.stop(0)
        }
    }
}
