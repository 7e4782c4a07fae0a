/*
 * The settings screen, one scrolling column of blocks: the account with its TV packet status,
 * sign-out and the way to sign in; every AppSettings value, each choice shown by its enum's label;
 * the maintenance actions (clearing, history sync, favourites export and import, reset) with their
 * message; the logs block with the last upload time; the update block; and the links to the about
 * and messages screens. Every action goes straight to the view model that offers it. Favourites are
 * exported to and imported from a JSON file the user picks through the system's document screens.
 */
package ru.zendanor.next.feature.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date
import ru.zendanor.next.core.player.PlayerEngine
import ru.zendanor.next.core.settings.AudioOutput
import ru.zendanor.next.core.settings.BufferSize
import ru.zendanor.next.core.settings.Chroma
import ru.zendanor.next.core.settings.Deblocking
import ru.zendanor.next.core.settings.HardwareAcceleration
import ru.zendanor.next.core.settings.StartScreen
import ru.zendanor.next.core.settings.SubtitleEncoding
import ru.zendanor.next.core.settings.ThemeMode
import ru.zendanor.next.core.settings.TileSize
import ru.zendanor.next.feature.auth.AuthViewModel

@Composable
fun SettingsScreen(
    authViewModel: AuthViewModel,
    settingsViewModel: SettingsViewModel,
    updateViewModel: UpdateViewModel,
    onNavigateAuth: () -> Unit,
    onNavigateAbout: () -> Unit,
    onNavigateMessages: () -> Unit,
) {
    val session by authViewModel.session.collectAsState()
    val authState by authViewModel.state.collectAsState()
    val settings by settingsViewModel.settings.collectAsState()
    val message by settingsViewModel.message.collectAsState()
    val logs by settingsViewModel.logsState.collectAsState()
    val update by updateViewModel.state.collectAsState()
    val context = LocalContext.current

    // This AuthViewModel belongs to the settings entry, so the packet status of the account shown
    // here is asked for whenever the session changes.
    LaunchedEffect(session) {
        authViewModel.loadPacket()
    }

    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri != null) {
            settingsViewModel.exportFavorites { json ->
                context.contentResolver.openOutputStream(uri)?.use { it.write(json.toByteArray()) }
            }
        }
    }
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            context.contentResolver.openInputStream(uri)?.use { it.readBytes().toString(Charsets.UTF_8) }
                ?.let(settingsViewModel::importFavorites)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("Настройки", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)

        SectionTitle("Аккаунт")
        val current = session
        if (current == null) {
            Text("Вход не выполнен")
            Button(onClick = onNavigateAuth) { Text("Войти") }
        } else {
            Text("${current.displayName} (${current.type.displayName})")
            val packet = if (authState.packetLoading) "загрузка…" else authState.packetStatus
            packet?.let { Text("Пакет ТВ: $it", color = MaterialTheme.colorScheme.onSurfaceVariant) }
            OutlinedButton(onClick = authViewModel::logout) { Text("Выйти") }
        }

        SectionTitle("Оформление")
        Choice("Тема", ThemeMode.entries, settings.theme, { it.label }, settingsViewModel::setTheme)
        Choice("Размер плиток", TileSize.entries, settings.tileSize, { it.label }, settingsViewModel::setTileSize)
        Choice("Стартовый экран", StartScreen.entries, settings.startScreen, { it.label }, settingsViewModel::setStartScreen)

        SectionTitle("Плеер")
        Choice("Движок", PlayerEngine.entries, settings.playerEngine, { it.label }, settingsViewModel::setPlayerEngine)
        Toggle("Автоматически следующая серия", settings.autoNext, settingsViewModel::setAutoNext)
        Toggle("Продолжать с места остановки", settings.resumePlayback, settingsViewModel::setResumePlayback)
        Choice("Аппаратное ускорение", HardwareAcceleration.entries, settings.hardwareAcceleration, { it.label }, settingsViewModel::setHardwareAcceleration)
        Choice("Деблокинг", Deblocking.entries, settings.deblocking, { it.label }, settingsViewModel::setDeblocking)
        Choice("Цветность", Chroma.entries, settings.chroma, { it.label }, settingsViewModel::setChroma)
        Choice("Кодировка субтитров", SubtitleEncoding.entries, settings.subtitleEncoding, { it.label }, settingsViewModel::setSubtitleEncoding)
        Choice("Вывод звука", AudioOutput.entries, settings.audioOutput, { it.label }, settingsViewModel::setAudioOutput)
        Choice("Буфер", BufferSize.entries, settings.bufferSize, { it.label }, settingsViewModel::setBufferSize)

        SectionTitle("Синхронизация")
        OutlinedTextField(
            value = settings.syncId,
            onValueChange = settingsViewModel::setSyncId,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Идентификатор синхронизации") },
            singleLine = true,
        )
        OutlinedButton(onClick = settingsViewModel::syncHistory) { Text("Синхронизировать историю") }

        SectionTitle("Обслуживание")
        OutlinedButton(onClick = settingsViewModel::clearHistory) { Text("Очистить историю") }
        OutlinedButton(onClick = settingsViewModel::clearFavorites) { Text("Очистить избранное") }
        OutlinedButton(onClick = settingsViewModel::clearCache) { Text("Очистить кэш") }
        OutlinedButton(onClick = settingsViewModel::clearUpdateDownloads) { Text("Удалить скачанные обновления") }
        OutlinedButton(onClick = settingsViewModel::clearSearchHistory) { Text("Очистить историю поиска") }
        OutlinedButton(onClick = { exportLauncher.launch("favorites.json") }) { Text("Экспорт избранного") }
        OutlinedButton(onClick = { importLauncher.launch(arrayOf("application/json")) }) { Text("Импорт избранного") }
        OutlinedButton(onClick = settingsViewModel::resetSettings) { Text("Сбросить настройки") }
        // Tapping the message dismisses it.
        message?.let { text ->
            Text(text, modifier = Modifier.clickable(onClick = settingsViewModel::dismissMessage), color = MaterialTheme.colorScheme.primary)
        }

        SectionTitle("Логи")
        Button(onClick = settingsViewModel::sendLogs, enabled = !logs.isSending) {
            Text(if (logs.isSending) "Отправка…" else "Отправить логи")
        }
        Text(
            if (logs.lastUploadAt > 0) "Последняя отправка: ${DateFormat.getDateTimeInstance().format(Date(logs.lastUploadAt))}" else "Логи ещё не отправлялись",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        logs.message?.let { text ->
            Text(text, modifier = Modifier.clickable(onClick = settingsViewModel::dismissLogsMessage), color = MaterialTheme.colorScheme.primary)
        }

        SectionTitle("Обновление")
        Button(onClick = { updateViewModel.check() }, enabled = !update.isChecking) {
            Text(if (update.isChecking) "Проверка…" else "Проверить обновление")
        }
        update.info?.let { info ->
            Text(if (update.differentBuild) "Доступна другая сборка ${info.versionName}" else "Доступна версия ${info.versionName}", fontWeight = FontWeight.Bold)
            if (info.notes.isNotBlank()) Text(info.notes)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { updateViewModel.downloadAndInstall(info) }, enabled = !update.isDownloading) { Text("Скачать и установить") }
                OutlinedButton(onClick = { updateViewModel.openDownloadPage(info) }) { Text("Открыть страницу") }
            }
        }
        if (update.isDownloading) {
            LinearProgressIndicator(progress = { update.downloadProgress / 100f }, modifier = Modifier.fillMaxWidth())
            Text("Загрузка: ${update.downloadProgress}%")
        }
        update.error?.let { text -> Text(text) }
        if (update.info != null || update.error != null) {
            OutlinedButton(onClick = DismissViewModelReference(updateViewModel)) { Text("Скрыть") }
        }

        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        OutlinedButton(onClick = onNavigateAbout, modifier = Modifier.fillMaxWidth()) { Text("О программе") }
        OutlinedButton(onClick = onNavigateMessages, modifier = Modifier.fillMaxWidth()) { Text("Сообщения") }
    }
}

@Composable
private fun SectionTitle(title: String) {
    HorizontalDivider(modifier = Modifier.padding(top = 8.dp))
    Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}

/**
 * One setting with a fixed set of values: its title, then a radio button per value with the label
 * the value carries. Choosing one passes it to onSelect.
 */
@Composable
private fun <T> Choice(title: String, options: List<T>, selected: T, label: (T) -> String, onSelect: (T) -> Unit) {
    Text(title)
    Row(modifier = Modifier.horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
        options.forEach { option ->
            RadioButton(selected = option == selected, onClick = { onSelect(option) })
            Text(label(option), modifier = Modifier.clickable { onSelect(option) }.padding(end = 12.dp))
        }
    }
}

@Composable
private fun Toggle(title: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
