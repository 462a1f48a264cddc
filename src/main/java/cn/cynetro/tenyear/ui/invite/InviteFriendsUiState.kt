/*
 * Immutable state for the invite-friends screen: loading and saving flags, created invite, code,
 * QR bitmap and content, and error.
 */
package cn.cynetro.tenyear.ui.invite

import android.graphics.Bitmap
import cn.cynetro.tenyear.data.model.InviteCreateData

data class InviteFriendsUiState(
    val loading: Boolean = false,
    val invite: InviteCreateData? = null,
    val inviteCode: String = "",
    val qrBitmap: Bitmap? = null,
    val qrContent: String? = null,
    val errorMessage: String? = null,
    val saving: Boolean = false
)
