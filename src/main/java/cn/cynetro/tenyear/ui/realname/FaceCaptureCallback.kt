/*
 * Handles a finished CameraX photo capture by decoding the saved file and passing the bitmap to
 * the view model.
 */
package cn.cynetro.tenyear.ui.realname

import android.graphics.BitmapFactory
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import java.io.File

internal class FaceCaptureCallback(
    private val file: File,
    private val viewModel: RealnameViewModel,
) : ImageCapture.OnImageSavedCallback {
    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
        // A null decode result leaves the face bitmap unchanged.
        BitmapFactory.decodeFile(file.absolutePath)?.let(viewModel::setFaceBitmap)
    }

    override fun onError(exception: ImageCaptureException) = Unit
}
