package app.server

import app.api.BookApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import server.BackendServer

class ApiServiceCreatorTest {

    @Test
    fun readsTheEnvelopeFromTheHostSetting() {
        BackendServer.start()
        val result = ApiServiceCreator.createService(BookApi::class.java).bookCategory(0).execute().body()!!
        assertEquals("0", result.code)
        assertTrue(result.data.isNotEmpty())
        assertTrue(result.data.all { it.name.isNotEmpty() })
    }
}
