/*
 * Checks two navigation rules that share the navItems list: which bottom item counts as selected
 * for a route, and how navigate treats the back stack. The first test calls isSelected directly
 * with route patterns and an optional title. The second hosts a real NavHost inside a Robolectric
 * activity, drives navigate on it and reads the routes left on the back stack.
 */
package ru.zendanor.next.app.navigation

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class NavigationRulesTest {
    /**
     * The tests rely on these positions in navItems: home at 0, search at 1, library at 2 and
     * settings at 3. Reordering that list breaks the assertions below.
     */
    private val home = navItems[0]
    private val search = navItems[1]
    private val library = navItems[2]
    private val settings = navItems[3]

    @Test
    fun homeClaimsItsNestedScreensAndSettingsClaimsSignIn() {
        listOf("home", "tv", "tv/channel", "video-servers", "catalog/{section}", "detail/{section}/{id}?title={title}")
            .forEach { assertTrue(it, isSelected(it, null, home)) }
        assertFalse(isSelected("search", null, home))
        assertFalse(isSelected(null, null, home))
        assertTrue(isSelected("auth", null, settings))
        assertTrue(isSelected("library", null, library))
        // The alphabet screen is not claimed by the search item, so browsing by letter leaves
        // search unselected.
        assertFalse(isSelected("alphabet/{section}/{letter}", null, search))
        // The second argument carries a title, and an item built with that same title is selected
        // for the soon/{title} pattern.
        assertTrue(isSelected("soon/{title}", "Поиск", NavItem("Поиск", "", "soon")))
    }

    @Test
    fun homeResetsTheBackStackWhileOtherItemsPushOnce() {
        lateinit var nav: NavHostController
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            nav = rememberNavController()
            NavHost(nav, "home") { navItems.forEach { item -> composable(item.route) {} } }
        }
        // Idling the main looper lets the composition run, so nav is assigned and the graph exists
        // before navigate is called.
        shadowOf(Looper.getMainLooper()).idle()
        fun routes() = nav.currentBackStack.value.mapNotNull { it.destination.route }
        // A repeated search is pushed only once in a row. Returning to search after library adds a
        // new entry, which gives four routes.
        listOf(search, search, library, search).forEach { navigate(nav, it) }
        assertEquals(listOf("home", "search", "library", "search"), routes())
        // Navigating home drops everything above the start destination instead of pushing a second
        // home.
        navigate(nav, home)
        assertEquals(listOf("home"), routes())
    }
}
