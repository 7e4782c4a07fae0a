/*
 * Lets a view model be passed as a plain () -> Unit callback; each call runs dismiss.
 */
package ru.zendanor.next.feature.settings

// Callback that dismisses the update dialog on the given view model.
internal class DismissViewModelReference(
    private val viewModel: UpdateViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismiss()
    }
}
