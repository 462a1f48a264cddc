/*
 * Compose effect result that removes a lifecycle observer from its owner's lifecycle when the
 * surrounding DisposableEffect is disposed or restarted.
 */
package cn.cynetro.tenyear.ui.export

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ExportTaskListObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
