/*
 * Runs DLNA discovery and browsing through the DlnaRepository of CoreGraph against a server on
 * localhost. discover must find exactly one server, and browse then lists that server's containers
 * by object id.
 */
package ru.zendanor.next.core.dlna

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import ru.zendanor.next.core.CoreGraph

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class DlnaRepositoryTest {
    private val g = CoreGraph()

    @Test
    fun discoversTheServerThenBrowsesItsFolders() = runBlocking {
        val base = "http://127.0.0.1:8200/dlna/"
        // single() fails the test if discovery returns no server or several.
        val server = g.dlna.discover().single()
        assertEquals(DlnaServer("uuid:5f1d7e52-57a2-4d1e-8c0d-000000000001", "Домашний сервер", "${base}description.xml", "${base}control"), server)
        // Media entries carry a stream URL, an artwork URL and a duration, while folders leave
        // these out.
        val trailer = DlnaEntry("11", "Трейлер", false, "${base}media/11.mp4", "${base}art/11.png", 3000)
        // Object id 0 is the root. Its children come in the server's order, with folders and items
        // mixed.
        assertEquals(listOf(DlnaEntry("1", "Сериалы", true), DlnaEntry("5", "Фильмы", true), trailer), g.dlna.browse(server, "0"))
        assertEquals(listOf("Драмы", "Комедии"), g.dlna.browse(server, "5").map { it.name })
    }
}
