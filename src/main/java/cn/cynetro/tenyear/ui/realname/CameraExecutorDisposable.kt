/*
 * Shuts down the camera executor when its Compose effect is disposed; queued tasks still finish,
 * new ones are rejected.
 */
package cn.cynetro.tenyear.ui.realname

import androidx.compose.runtime.DisposableEffectResult
import java.util.concurrent.ExecutorService

internal class CameraExecutorDisposable(
    private val cameraExecutor: ExecutorService,
) : DisposableEffectResult {
    override fun dispose() {
        cameraExecutor.shutdown()
    }
}
