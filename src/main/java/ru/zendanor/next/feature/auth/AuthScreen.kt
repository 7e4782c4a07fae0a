/*
 * The sign-in screen: login and password fields with the sign-in button, the guest and
 * network-subscriber logins, and one button per social provider, with the loading spinner and the
 * error text from AuthViewModel's state. A provider's button opens its page in a WebView; the page
 * hands the account hash back in the address it leads to (?hash=...), and that hash goes to
 * completeSocial. The screen calls onClose once the view model's session is set.
 */
package ru.zendanor.next.feature.auth

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import ru.zendanor.next.core.model.SocialProvider

@Composable
fun AuthScreen(viewModel: AuthViewModel, onClose: () -> Unit, onBack: () -> Unit) {
    val state by viewModel.state.collectAsState()
    val session by viewModel.session.collectAsState()
    // The provider whose page is open, or null while the form is shown.
    var provider by remember { mutableStateOf<SocialProvider?>(null) }

    // Any login that succeeds sets the session, which closes the screen.
    LaunchedEffect(session) {
        if (session != null) onClose()
    }

    val open = provider
    if (open != null) {
        SocialPage(
            provider = open,
            onHash = { hash ->
                provider = null
                viewModel.completeSocial(hash)
            },
            onBack = { provider = null },
        )
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "←",
                modifier = Modifier
                    .clickable(onClick = onBack)
                    .padding(8.dp),
                style = MaterialTheme.typography.headlineSmall,
            )
            Text("Вход", modifier = Modifier.padding(start = 4.dp), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        }
        OutlinedTextField(
            value = state.login,
            onValueChange = viewModel::onLoginChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Логин") },
            singleLine = true,
        )
        OutlinedTextField(
            value = state.password,
            onValueChange = viewModel::onPasswordChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Пароль") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
        )
        state.error?.let { error ->
            Text(error, color = MaterialTheme.colorScheme.error)
        }
        Button(onClick = viewModel::login, enabled = !state.isLoading, modifier = Modifier.fillMaxWidth()) {
            Text("Войти")
        }
        if (state.isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        }
        OutlinedButton(onClick = viewModel::loginAsGuest, modifier = Modifier.fillMaxWidth()) {
            Text("Войти как гость")
        }
        // Offered only when the network probe found the subscriber network.
        if (state.networkSubscriberAvailable) {
            OutlinedButton(onClick = viewModel::loginAsNetworkSubscriber, modifier = Modifier.fillMaxWidth()) {
                Text("Войти как абонент сети")
            }
        }
        if (state.socialProviders.isNotEmpty()) {
            Text("Через соцсеть", modifier = Modifier.padding(top = 8.dp), style = MaterialTheme.typography.titleMedium)
            state.socialProviders.forEach { item ->
                OutlinedButton(onClick = { provider = item }, enabled = !state.isLoading, modifier = Modifier.fillMaxWidth()) {
                    Text(item.title)
                }
            }
        }
    }
}

/**
 * Shows the provider's page. The first address that carries a non-blank hash query parameter ends
 * the page and hands the hash to onHash.
 */
@Composable
private fun SocialPage(provider: SocialProvider, onHash: (String) -> Unit, onBack: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "←",
                modifier = Modifier
                    .clickable(onClick = onBack)
                    .padding(8.dp),
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(provider.title, modifier = Modifier.padding(start = 4.dp), style = MaterialTheme.typography.titleLarge)
        }
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    webViewClient = object : WebViewClient() {
                        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                            // Addresses such as about:blank are not hierarchical and have no query.
                            val hash = Uri.parse(url.orEmpty()).takeIf { it.isHierarchical }?.getQueryParameter("hash")
                            if (!hash.isNullOrBlank()) onHash(hash)
                        }
                    }
                    loadUrl(provider.url)
                }
            },
            modifier = Modifier.fillMaxSize(),
        )
    }
}
