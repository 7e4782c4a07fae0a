/*
 * Starts MainActivity through Compose and drives the letter ruler on two screens. In a catalog
 * section, a letter lists only that section's titles under a "section · letter" header. From
 * search, the same letter lists titles of every section, each followed by its section name.
 */
package ru.zendanor.next.feature.alphabet

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.zendanor.next.MainActivity
import ru.zendanor.next.home
import ru.zendanor.next.lists
import ru.zendanor.next.shows
import ru.zendanor.next.tap

@RunWith(AndroidJUnit4::class)
class AlphabetFromStartTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun theCatalogsLetterRulerListsThatSectionsTitles() {
        // home() returns the rule itself, so the tap chains on it.
        app.home().tap("Фильмы")
        app.shows("Каталог · Фильмы")
        // "Б" is a ruler key, tapped after the catalog is shown.
        app.tap("Б")
        app.shows("Фильмы · Б")
        app.lists("Белый город")
    }

    @Test
    fun theSearchsLetterRulerListsEverySectionsTitles() {
        app.home().tap("Поиск")
        app.tap("Д")
        // The header names all sections, not one.
        app.shows("Все разделы · Д")
        // Entries carry their section after " · ", and lists is given them in the expected order.
        app.lists("Дети капитана · Сериалы", "Долгая ночь · Аниме", "Дом у реки · Фильмы", "Дракон и принцесса · Аниме")
    }
}
