/*
 * The "soon/{title}" destination: a section that is not ready yet, shown by its title.
 */
package ru.zendanor.next.app.navigation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * The title and, below it in a muted colour, the fixed label "Скоро" are centred in the full
 * screen, with no actions.
 */
@Composable
internal fun SoonScreen(title: String) {
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, style = MaterialTheme.typography.headlineSmall)
        Text("Скоро", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
