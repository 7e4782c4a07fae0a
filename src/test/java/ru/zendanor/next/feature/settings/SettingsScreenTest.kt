/*
 * Compose UI tests under Robolectric drive MainActivity's settings screen and check each action
 * against the app's own singletons: SettingsRepository, LibraryRepository, SearchRepository, the
 * list cache, and the log uploader. Robolectric shadows stand in for the system: the content
 * resolver for export and import, DownloadManager and PackageInstaller for updates, and the
 * clipboard and toasts for messages. Several tests go online first and then switch tabs to see the
 * effect of a setting on other screens. The helpers pick and downloadUpdate play the part of the
 * system screens the app waits on.
 */
package ru.zendanor.next.feature.settings

import android.app.Activity
import android.app.DownloadManager
import android.app.PendingIntent
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.text.DateFormat
import java.time.Duration
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import ru.zendanor.next.MainActivity
import ru.zendanor.next.await
import ru.zendanor.next.core.library.HistoryItem
import ru.zendanor.next.core.library.LibraryRepository
import ru.zendanor.next.core.model.ContentItem
import ru.zendanor.next.core.model.Section
import ru.zendanor.next.core.player.PlayerEngine
import ru.zendanor.next.core.search.SearchRepository
import ru.zendanor.next.core.settings.AppSettings
import ru.zendanor.next.core.settings.AudioOutput
import ru.zendanor.next.core.settings.BufferSize
import ru.zendanor.next.core.settings.Chroma
import ru.zendanor.next.core.settings.Deblocking
import ru.zendanor.next.core.settings.HardwareAcceleration
import ru.zendanor.next.core.settings.SettingsRepository
import ru.zendanor.next.core.settings.StartScreen
import ru.zendanor.next.core.settings.SubtitleEncoding
import ru.zendanor.next.core.settings.ThemeMode
import ru.zendanor.next.core.settings.TileSize
import ru.zendanor.next.goOnline
import ru.zendanor.next.home
import ru.zendanor.next.openSettings
import ru.zendanor.next.shows
import ru.zendanor.next.singleton
import ru.zendanor.next.standInList
import ru.zendanor.next.tab
import ru.zendanor.next.tap
import ru.zendanor.next.upload
import ru.zendanor.next.zendanor

@RunWith(AndroidJUnit4::class)
class SettingsScreenTest {
    /**
     * Launches a fresh MainActivity for each test.
     */
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun everySettingChosenOnTheScreenIsStoredHistorySyncsAndResetRestoresTheDefaults() {
        app.openSettings()
        // Taps each option by its visible label. Labels that appear more than once are handled by
        // index below.
        listOf("Светлая", "Средние", "Телевидение", "VLC", "422", "Windows-1251", "OpenSL ES", "Большой").forEach(app::tap)
        // Several rows use the same labels, so the index selects the row.
        app.onAllNodesWithText("Выключено")[0].performSemanticsAction(SemanticsActions.OnClick) // hardware acceleration
        app.onAllNodesWithText("Включено")[1].performSemanticsAction(SemanticsActions.OnClick) // deblocking
        // The first two switches are scrolled into view and flipped. They are expected as the two
        // `false` values in `chosen`, so both started out true.
        app.onAllNodes(isToggleable()).run { get(0).performScrollTo().performClick(); get(1).performScrollTo().performClick() }
        app.onNodeWithText("Идентификатор синхронизации").performScrollTo().performTextInput("wt-j-settings")
        val settings = app.zendanor.singleton<SettingsRepository>()
        // The arguments are positional, so their order must follow AppSettings' constructor.
        val chosen = AppSettings(
            ThemeMode.LIGHT, TileSize.MEDIUM, StartScreen.TV, PlayerEngine.VLC, false, false, HardwareAcceleration.OFF,
            Deblocking.ON, Chroma.YUV422, SubtitleEncoding.CP1251, AudioOutput.OPENSL, BufferSize.LARGE, "wt-j-settings",
        )
        assertEquals(chosen, settings.settings.value)
        app.tap("Синхронизировать историю")
        // Matched as a substring because more text follows the fixed prefix.
        app.shows(hasText("История синхронизирована: ", substring = true))
        app.tap("Сбросить настройки")
        app.shows("Настройки сброшены")
        // A default-constructed AppSettings is what reset must restore.
        assertEquals(AppSettings(), settings.settings.value)
    }

    @Test
    fun theTileSizeChosenOnTheScreenSetsThePosterColumnsOfHome() {
        goOnline(app.activity)
        app.shows(hasText("☆"), 60)
        // Two posters in the top row at the default tile size.
        assertEquals(2, firstPosterRow())
        app.openSettings()
        app.tap("Средние")
        app.tab("Главная")
        // Home reflows after the tab switch, so the test waits until the top row holds three
        // posters.
        app.waitUntil(30_000) { firstPosterRow() == 3 }
    }

    /**
     * Takes the top of every "☆" node and counts those that share the smallest top. For example,
     * tops of [0, 0, 300, 300] give 2. No nodes at all give 0.
     */
    private fun firstPosterRow() =
        app.onAllNodesWithText("☆").fetchSemanticsNodes().map { it.boundsInRoot.top }.let { tops -> tops.count { it == tops.minOrNull() } }

    @Test
    fun theStartScreenChosenOnTheScreenIsWhereTheNextStartOpens() {
        app.openSettings()
        app.tap("Телевидение")
        // Closes the first activity, so the next launch must read the stored start screen.
        app.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            app.shows(hasText("◄ Назад"), 60)
            app.onNodeWithText("Телевидение").assertExists()
            // Home's "Популярное сейчас" must not be shown at the new start.
            assertTrue(app.onAllNodesWithText("Популярное сейчас").fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun clearHistoryEmptiesTheLibrarysHistory() {
        val library = app.zendanor.singleton<LibraryRepository>()
        val watched = HistoryItem("s01:s01-s1-e1", "s01", Section.SERIES, "Город огней", "s01-s1-e1", "Серия 1", "", null, 60_000, 1_200_000, System.currentTimeMillis(), false)
        // Writes one watched episode straight into the library, so the Favourites tab shows it in
        // its history.
        runBlocking { library.upsertHistory(listOf(watched)) }
        goOnline(app.activity)
        app.tab("Избранное")
        // Matches the vertically scrolling list, so the scroll goes down the page and not along a
        // horizontal row.
        val list = hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)
        app.onNode(list).performScrollToNode(hasText("Город огней"))
        app.openSettings()
        app.tap("Очистить историю")
        app.shows("История и прогресс очищены")
        app.tab("Избранное")
        app.onNode(list).performScrollToNode(hasText("История пуста"))
        // The repository itself must be empty as well, not just the screen.
        assertEquals(emptyList<HistoryItem>(), runBlocking { library.allHistory() })
    }

    @Test
    fun clearCacheEmptiesTheListCacheHomeFilled() {
        val cache = app.zendanor.listCacheDao
        app.home()
        // Waits until home's fetch has cached the first movie catalog page under this key.
        await { runBlocking { cache.get("catalog:movie:1") } }
        app.openSettings()
        app.tap("Очистить кэш")
        app.shows("Кэш очищен")
        // The same key is gone after the cache is cleared.
        assertEquals(null, runBlocking { cache.get("catalog:movie:1") })
    }

    @Test
    fun clearSearchHistoryEmptiesTheSearchScreensHistory() {
        val search = app.zendanor.singleton<SearchRepository>()
        runBlocking { search.record("Город огней") }
        goOnline(app.activity)
        app.tab("Поиск")
        // The recorded query shows on the search screen before clearing.
        app.shows("Город огней")
        app.openSettings()
        app.tap("Очистить историю поиска")
        app.shows("История поиска очищена")
        app.tab("Поиск")
        // The genres come from the stand-in, after the history the screen reads from the device.
        app.shows("Все жанры")
        // The entry is gone from the screen and also from the repository on the next line.
        assertTrue(app.onAllNodesWithText("Город огней").fetchSemanticsNodes().isEmpty())
        assertEquals(emptyList<String>(), runBlocking { search.history() })
    }

    @Test
    fun anExportedFavouritesFileRestoresARemovedFavourite() {
        val library = app.zendanor.singleton<LibraryRepository>()
        runBlocking { library.addFavorite(ContentItem("m01", Section.MOVIE, "Остров ветров", "", null)) }
        // The system's document screens answer with this file.
        val file = Uri.parse("content://ru.zendanor.next.test/favorites.json")
        val written = ByteArrayOutputStream()
        // Anything the app writes to this Uri lands in `written`.
        shadowOf(app.activity.contentResolver).registerOutputStream(file, written)
        app.openSettings()
        app.tap("Экспорт избранного")
        pick(file)
        // Idles inside the loop, so the export's work can run until bytes arrive.
        app.waitUntil(10_000) { app.waitForIdle(); written.size() > 0 }
        app.tap("Очистить избранное")
        app.shows("Избранное очищено")
        assertEquals(0, runBlocking { library.allFavorites() }.size)
        // Serves the exported bytes back on the same Uri for the import.
        shadowOf(app.activity.contentResolver).registerInputStream(file, ByteArrayInputStream(written.toByteArray()))
        app.tap("Импорт избранного")
        pick(file)
        app.shows("Импортировано избранного: 1")
        assertEquals(listOf("Остров ветров"), runBlocking { library.allFavorites() }.map { it.title })
        // The export is indented JSON that starts with the favourite's id.
        assertTrue(written.toString(Charsets.UTF_8).startsWith("[\n  {\n    \"id\": \"m01\""))
    }

    /**
     * Answers the last activity the screen started for a result with RESULT_OK and the given Uri,
     * as a document picker would.
     */
    private fun pick(file: Uri) {
        val screen = shadowOf(app.activity)
        screen.receiveResult(screen.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(file))
    }

    @Test
    fun sentLogsReachTheStandInAndTheScreenShowsWhen() {
        val uploader = app.zendanor.logUploader
        app.openSettings()
        // The start's own upload (12 s after it) empties the log: the marker is written after it.
        await(30) { uploader.lastUploadAt().takeIf { it > 0 } }
        // nanoTime makes the marker unique, so the upload lookup finds this run's log and no older
        // one.
        val marker = "settings logs ${System.nanoTime()}"
        app.zendanor.appLog.i("Test", marker)
        app.tap("Отправить логи")
        app.shows("Логи отправлены")
        // The upload recorded for this marker is labelled "manual upload".
        assertEquals("manual upload", await { upload(marker) }.getString("message"))
        // Uses the default DateFormat on the uploader's stored time, so the text must match the
        // screen exactly.
        app.shows("Последняя отправка: ${DateFormat.getDateTimeInstance().format(Date(uploader.lastUploadAt()))}")
    }

    @Test
    fun theUpdateCheckOffersTheStandInsNewerVersionItsPageAndADismissal() {
        app.openSettings()
        // Opening the screen checks quietly; the check button asks again once the offer is dismissed.
        app.shows("Доступна версия 0.3.41")
        app.tap("Скрыть")
        // After dismissal, the offer must disappear before the manual check asks again.
        app.waitUntil { app.onAllNodesWithText("Доступна версия 0.3.41").fetchSemanticsNodes().isEmpty() }
        app.tap("Проверить обновление")
        app.shows("Доступна версия 0.3.41")
        app.shows("Исправления плеера и ТВ-архива.")
        app.tap("Открыть страницу")
        // The page is opened through the application context, so it is read from the application's
        // shadow.
        val page = shadowOf(app.zendanor).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertTrue(page.dataString!!.startsWith("https://updates.example/zendanor-next/apk/zendanor-next-0.3.41-"))
    }

    @Test
    fun aDownloadedUpdateIsCheckedAskedLeaveForAndInstalled() {
        // The device has room (4 GB free).
        ShadowStatFs.registerStats(app.activity.getExternalFilesDir(null)!!, 1_000_000, 1_000_000, 1_000_000)
        app.openSettings()
        // Size, SHA-256 and the archive agree with the offer; the app may not install yet: it asks for leave.
        val apk = downloadUpdate(1, "Разрешите установку из этого приложения в настройках Android")
        // Without install permission, the app opens the system page where this package can be
        // granted leave to install.
        val leave = shadowOf(app.zendanor).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, leave.action)
        assertEquals("package:ru.zendanor.next", leave.dataString)
        app.tap("Удалить скачанные обновления")
        app.shows("Удалено APK: 1, освобождено ", substring = true)
        // Deleting downloaded updates removes the first APK from disk.
        assertFalse(apk.exists())
        // Grants install permission, so the second download goes on to an install session.
        shadowOf(app.activity.packageManager).setCanRequestPackageInstalls(true)
        // This is request 2 because the shadow DownloadManager keeps the first request.
        val update = downloadUpdate(2, "Подтвердите установку в системном окне")
        // Robolectric answers twice: its commit at once sends the receiver no status (a failure), then the test sends the installer's success.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Ошибка установки", ShadowToast.getTextOfLatestToast())
        // The file is already gone after the install step.
        assertFalse(update.exists())
        // Exactly one install session exists. Its id is the request code the app used for the
        // result broadcast.
        val session = app.activity.packageManager.packageInstaller.allSessions.single()
        // FLAG_NO_CREATE returns the PendingIntent the app already registered for this session and
        // does not build a new one. FLAG_MUTABLE lets send fill in the status extra.
        val answer = PendingIntent.getBroadcast(app.zendanor, session.sessionId, Intent(app.zendanor, InstallResultReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)
        answer.send(app.zendanor, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Обновление установлено", ShadowToast.getTextOfLatestToast())
        // A successful install starts MainActivity again.
        assertEquals(MainActivity::class.java.name, shadowOf(app.zendanor).nextStartedActivity.component?.className)
    }

    /** Taps "Скачать и установить"; Robolectric's DownloadManager fetches nothing, so this brings the stand-in's file and reports it done. */
    private fun downloadUpdate(requests: Int, outcome: String): File {
        // The DownloadManager request count rises each time, so `requests` says which download to
        // wait for.
        app.tap("Скачать и установить")
        val downloads = shadowOf(app.activity.getSystemService(DownloadManager::class.java))
        app.waitUntil { app.waitForIdle(); downloads.requestCount == requests }
        // Request ids start at 0, so `requests - 1` is the newest one.
        val request = shadowOf(downloads.getRequest(requests - 1L))
        val apk = File(request.destination.path!!)
        // Fetches the real bytes from the request's URI into its destination, so the app's size
        // and hash checks have a file to read.
        apk.writeBytes(URL(request.uri.toString()).readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL
        // The view model polls the download once a second of the main looper's clock.
        app.waitUntil(30_000) {
            // Advances the main looper by one second on each pass, so each pass allows one poll
            // until the outcome text appears.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            app.onAllNodesWithText(outcome).fetchSemanticsNodes().isNotEmpty()
        }
        return apk
    }

    @Test
    fun aboutShowsTheDeviceModelCopiesTheDeviceInfoAndSendsTheLogs() {
        // The stand-in records each upload with the device's id: this test's own.
        val device = "wt-m-about-${System.nanoTime()}"
        // Sets ANDROID_ID to this run's unique id, so the upload lookup below matches only this
        // test's upload.
        Settings.Secure.putString(app.activity.contentResolver, Settings.Secure.ANDROID_ID, device)
        app.openSettings()
        app.tap("О программе")
        val model = "${Build.MANUFACTURER} ${Build.MODEL}"
        app.shows(model)
        app.tap("Копировать")
        val clip = app.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // The copied device info carries the same manufacturer and model line shown on the screen.
        assertTrue(clip.contains("Device: $model"))
        app.tap("Отправить логи")
        app.shows("Логи отправлены")
        await {
            // Searches the uploads list until there is one with this device id and the message
            // "about screen". Until then, firstOrNull yields null.
            standInList("https://uploads.example/zendanor-next/api/logs.php", "uploads").map { it.getJSONObject("upload") }
                .firstOrNull { it.getString("device_id") == device && it.getString("message") == "about screen" }
        }
    }
}
