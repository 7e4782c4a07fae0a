/*
 * Renders a scrollable screen of app, device, system and installation details taken from
 * AboutViewModel's state, with buttons to send logs and to copy a summary. AboutScreen collects
 * the state and shows a spinner until info is present and loading has finished. It then builds
 * three labelled sections through InfoSection, which lays out each label and value pair in a 35/65
 * split. Actions go back to the view model: sendLogs is disabled while isSending is set, and
 * tapping the status message calls dismissMessage. Copying puts info.summary() on the platform
 * clipboard.
 */
package ru.zendanor.next.feature.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState

@Composable
fun AboutScreen(viewModel: AboutViewModel, onBack: () -> Unit) {
    // collectAsState recomposes the screen each time the view model emits a new state, so the
    // spinner, buttons and message follow it without extra wiring.
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header is drawn before the loading check, so the back arrow works even while info is
        // still loading.
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text(
                "←",
                modifier = Modifier
                    .clickable(onClick = onBack)
                    .padding(8.dp),
                style = MaterialTheme.typography.headlineSmall,
            )
            Text("О программе", modifier = Modifier.padding(start = 4.dp), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        }

        val info = state.info
        // Both conditions are needed. The null check lets the smart cast give later rows safe
        // access to info's fields, and isLoading hides the sections during a load even if older
        // info exists.
        if (state.isLoading || info == null) {
            Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            // Returning from the Column lambda skips the sections and buttons entirely, leaving
            // only the header and the spinner.
            return@Column
        }

        Text(
            "Zendanor Next ${info.appVersion} (${info.appVersionCode})",
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
        )
        Text("Package: ${info.packageName}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)

        InfoSection(
            title = "Устройство",
            rows = listOf(
                "Модель" to "${info.manufacturer} ${info.model}",
                "Устройство" to info.device,
                "Продукт" to info.product,
                "Плата" to info.board,
                "Железо" to info.hardware,
                "TV" to if (info.isTelevision) "да (leanback=${info.leanback}, touch=${info.touchscreen})" else "нет",
            ),
        )
        InfoSection(
            title = "Система",
            rows = listOf(
                "Android" to "${info.androidRelease} (SDK ${info.sdk})",
                "Security patch" to info.securityPatch,
                "Build" to info.buildId,
                "Display" to info.display,
                "Fingerprint" to info.fingerprint,
                "ABI" to info.abis,
                "Primary ABI" to info.primaryAbi,
                "Экран" to "${info.screen}, ${info.density}",
                "Локаль" to info.locale,
            ),
        )
        // ifBlank swaps an empty or whitespace-only installer string for a readable placeholder,
        // so the row never shows an empty value.
        InfoSection(
            title = "Установка",
            rows = listOf(
                "Installer" to info.installer.ifBlank { "неизвестно" },
                "APK" to info.apkPath,
                "Размер APK" to "${info.apkSize} байт",
                "SHA256 APK" to info.apkSha256,
                "Подпись" to info.signatureSha256,
                "Свободно" to "${info.freeBytes} / ${info.totalBytes}",
                "Разрешение установки" to if (info.canRequestPackageInstalls) "есть" else "нет",
                "Установщик" to info.installerActivity.ifBlank { "не найден" },
            ),
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The button stays disabled while isSending is true, so repeated taps cannot call
            // sendLogs again until the state clears the flag.
            Button(onClick = viewModel::sendLogs, enabled = !state.isSending) {
                Text(if (state.isSending) "Отправка…" else "Отправить логи")
            }
            OutlinedButton(
                onClick = {
                    val clipboard = context.getSystemService(ClipboardManager::class.java)
                    clipboard?.setPrimaryClip(ClipData.newPlainText("Zendanor Next device info", info.summary()))
                    Toast.makeText(context, "Информация скопирована", Toast.LENGTH_SHORT).show()
                },
            ) {
                Text("Копировать")
            }
        }
        // The message text is shown only when it is non-null, and tapping it calls dismissMessage
        // on the view model.
        state.message?.let { message ->
            Text(
                message,
                modifier = Modifier
                    .padding(top = 8.dp)
                    .clickable(onClick = viewModel::dismissMessage),
                // Failure messages start with "Не " and are shown in the error color.
                color = if (message.startsWith("Не ")) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Emits a divider, a bold title and one row per pair straight into the caller's Column, since it
 * adds no container of its own. Rows keep the order of the list.
 */
@Composable
private fun InfoSection(title: String, rows: List<Pair<String, String>>) {
    HorizontalDivider(modifier = Modifier.padding(top = 18.dp, bottom = 8.dp))
    Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    rows.forEach { (label, value) ->
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The weights 0.35 and 0.65 add up to 1, so in a row 400 dp wide the label gets 140 dp
            // and the value 260 dp. Long values such as the fingerprint wrap inside their own
            // column instead of squeezing the label.
            Text(
                label,
                modifier = Modifier.weight(0.35f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(value, modifier = Modifier.weight(0.65f), style = MaterialTheme.typography.bodySmall)
        }
    }
}
