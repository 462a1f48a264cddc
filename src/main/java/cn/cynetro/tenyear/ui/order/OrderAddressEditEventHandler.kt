/*
 * Collects the view model's one-off events while composed, showing a toast for message events and
 * calling onSaved when a save completes.
 */
package cn.cynetro.tenyear.ui.order

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import cn.cynetro.tenyear.util.AppToast

@Composable
internal fun OrderAddressEditEventHandler(
    viewModel: OrderAddressEditViewModel,
    onSaved: () -> Unit,
) {
    val context = LocalContext.current
    // Keyed on viewModel only, so collection restarts only for a new view model, and the context
    // and onSaved from that launch stay in use.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is OrderAddressEditEvent.Toast -> AppToast.show(context, event.message)
                OrderAddressEditEvent.Saved -> onSaved()
            }
        }
    }
}
