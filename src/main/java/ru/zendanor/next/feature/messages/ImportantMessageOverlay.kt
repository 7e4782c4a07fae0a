/*
 * Shows the manager's current important message as a full-screen modal and shows nothing while
 * `current` is null. Each new message id is marked shown once, and focus is placed on the
 * scrollable content. D-pad Down scrolls the text until it reaches the end, then hands focus to
 * the confirm button. Up from the button returns focus to the text. Pressing the button calls
 * `markReadAndAdvance`, and the dialog stays on screen until the manager's flow next emits.
 */
package ru.zendanor.next.feature.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import ru.zendanor.next.core.messages.ImportantMessageManager

/**
 * Recomposes on every emission of `manager.current`. When the value is null, it returns before any
 * dialog or remembered state is created.
 */
@Composable
fun ImportantMessageHost(manager: ImportantMessageManager, modifier: Modifier = Modifier) {
    val current by manager.current.collectAsState()
    // Because of this early return, the scroll state and focus requesters below are created fresh
    // whenever a message appears after a null.
    val message = current ?: return

    val scroll = rememberScrollState()
    val scope = rememberCoroutineScope()
    val contentFocusRequester = remember { FocusRequester() }
    val readFocusRequester = remember { FocusRequester() }

    // Keyed on the id, this runs once per distinct message rather than on every recomposition. It
    // restarts when the id changes.
    LaunchedEffect(message.id) {
        manager.markShown(message.id)
    }

    // The empty dismiss callback and both disabled dismiss flags leave the button as the only way
    // out. Turning off the platform default width lets the backdrop cover the whole screen.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.9f))
                .padding(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Asked from the dialog's own composition: the content's requester is attached only there.
            LaunchedEffect(message.id) { contentFocusRequester.requestFocus() }
            // `verticalScroll` comes before `padding`, so the padding scrolls with the content.
            // `focusRequester` plus `focusable` make the column itself the focus target, so D-pad
            // events reach the handler below.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(20.dp))
                    .background(MaterialTheme.colorScheme.surface)
                    .verticalScroll(scroll)
                    .padding(20.dp)
                    .focusRequester(contentFocusRequester)
                    .focusable()
                    // D-pad scrolls the text; at the end, down moves focus to the confirm button.
                    .onPreviewKeyEvent { event ->
                        if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                        // Only KeyDown is acted on, so each press scrolls once and KeyUp events
                        // pass through untouched.
                        when (event.key) {
                            Key.DirectionDown -> {
                                // This is false at the bottom and also when the content fits
                                // without scrolling. For a short message, the first Down press
                                // goes straight to the button.
                                val canScroll = scroll.canScrollForward
                                if (canScroll) {
                                    // Each press moves 120 pixels. Scrolling runs in a coroutine
                                    // because `scrollBy` suspends.
                                    scope.launch { scroll.scrollBy(120f) }
                                } else {
                                    readFocusRequester.requestFocus()
                                }
                                // Returning true consumes the key, so default focus traversal
                                // cannot jump out of the column while the text is still scrolling.
                                true
                            }
                            Key.DirectionUp -> {
                                // Up is always consumed. At the top there is nothing left to
                                // scroll, so the position stays at 0.
                                scope.launch { scroll.scrollBy(-120f) }
                                true
                            }
                            else -> false
                        }
                    },
            ) {
                Text(
                    text = message.title,
                    color = parseTitleColor(message.titleColor),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )

                // The image slot is skipped entirely for a null or blank URL. The image is cropped
                // to a fixed 240 dp height.
                if (!message.imageUrl.isNullOrBlank()) {
                    AsyncImage(
                        model = message.imageUrl,
                        contentDescription = message.title,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(240.dp)
                            .padding(top = 12.dp)
                            .clip(RoundedCornerShape(14.dp)),
                        contentScale = ContentScale.Crop,
                    )
                }

                Text(
                    text = message.body,
                    modifier = Modifier.padding(top = 14.dp),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                )

                Text(
                    text = "Прокрутите текст до конца, затем подтвердите прочтение.",
                    modifier = Modifier.padding(top = 16.dp),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )

                // Buttons are focusable by default, so the confirm or Enter key on the button
                // triggers `onClick` without extra handling.
                Button(
                    onClick = { manager.markReadAndAdvance() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp)
                        .focusRequester(readFocusRequester)
                        .onPreviewKeyEvent { event ->
                            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                            when (event.key) {
                                // Only Up is intercepted, moving focus back to the text. Other
                                // keys fall through to the button's normal behaviour.
                                Key.DirectionUp -> {
                                    contentFocusRequester.requestFocus()
                                    true
                                }
                                else -> false
                            }
                        },
                ) {
                    Text("Прочитано")
                }
            }
        }
    }
}

/**
 * Falls back to the theme's primary color when the value is null or blank. It also falls back when
 * `parseColor` rejects the string, because the exception it throws is caught by `runCatching`.
 */
@Composable
private fun parseTitleColor(value: String?): Color {
    if (value.isNullOrBlank()) return MaterialTheme.colorScheme.primary
    return runCatching { Color(android.graphics.Color.parseColor(value)) }
        .getOrDefault(MaterialTheme.colorScheme.primary)
}
