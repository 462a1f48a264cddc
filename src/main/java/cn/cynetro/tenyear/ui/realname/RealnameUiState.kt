/*
 * Screen state for real-name verification, starting as loading at step 1 with empty inputs,
 * nothing verifying and no face bitmap.
 */
package cn.cynetro.tenyear.ui.realname

import android.graphics.Bitmap
import cn.cynetro.tenyear.data.model.RealnameStatusData

data class RealnameUiState(
    val loading: Boolean = true,
    val status: RealnameStatusData = RealnameStatusData(),
    val step: Int = 1,
    val name: String = "",
    val idcardNumber: String = "",
    val verifyingIdcard: Boolean = false,
    val verifyingFace: Boolean = false,
    val faceBitmap: Bitmap? = null,
)
