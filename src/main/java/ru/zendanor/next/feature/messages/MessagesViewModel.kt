/*
 * Exposes the manager's stored message history and asks the manager to show a chosen message
 * again.
 */
package ru.zendanor.next.feature.messages

import androidx.lifecycle.ViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import ru.zendanor.next.core.messages.ImportantMessageManager
import ru.zendanor.next.core.messages.StoredMessage

class MessagesViewModel @Inject constructor(
    private val manager: ImportantMessageManager
) : ViewModel() {
    /**
     * This is the manager's own flow, so collectors see each change to its history directly.
     */
    val messages: StateFlow<List<StoredMessage>> = manager.history
    fun open(message: StoredMessage) {
        manager.showFromHistory(message.id)
    }
}
