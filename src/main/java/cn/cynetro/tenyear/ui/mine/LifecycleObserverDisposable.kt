/*
 * Wraps a lifecycle observer as a Compose DisposableEffect result, so that disposing the effect
 * removes the observer from its owner's lifecycle.
 */
package cn.cynetro.tenyear.ui.mine

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
