/*
 * Flow collector that calls the exit callback on every emitted Unit.
 */
package ru.zendanor.next.feature.player

import kotlinx.coroutines.flow.FlowCollector

private class PlayerExitCollector(
    private val onExit: () -> Unit,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        onExit()
    }
}
