/*
 * Backs an invite screen. On creation it sets the API token from the session and requests an
 * invite, then encodes the returned link as a QR bitmap. Loading, error, invite code and bitmap
 * are published through one state flow, while one-off toast messages go out through a shared flow.
 * saveQrImage takes the bitmap already held in state and draws it onto a red card with the invite
 * code beneath it. It then writes that card as a JPEG to the shared Pictures collection, through
 * MediaStore on Android Q and later and as a plain file before that.
 */
package cn.cynetro.tenyear.ui.invite

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.core.graphics.createBitmap
import androidx.core.graphics.scale
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.session.SessionManager
import cn.cynetro.tenyear.util.QrCodeUtil

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InviteFriendsViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionManager = SessionManager(application)

    /**
     * The invite code starts from the cached user so a code can show before the request returns,
     * and is empty when no user is stored.
     */
    private val _uiState = MutableStateFlow(
        InviteFriendsUiState(
            inviteCode = sessionManager.getUser()?.inviteCode ?: "",
        ),
    )
    val uiState: StateFlow<InviteFriendsUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, an event emitted while nothing is collecting is dropped rather
     * than delivered later.
     */
    private val _events = MutableSharedFlow<InviteFriendsEvent>()
    val events: SharedFlow<InviteFriendsEvent> = _events.asSharedFlow()

    init {
        // The token is assigned before loadInvite is launched, so it is already in place when
        // createInvite runs.
        TokenProvider.token = sessionManager.getToken()
        loadInvite()
    }

    fun loadInvite() {
        viewModelScope.launch {
            // Clearing the bitmap, content and error first means a reload never shows the previous
            // QR or error while the new request is pending.
            _uiState.update { it.copy(loading = true, qrBitmap = null, qrContent = null, errorMessage = null) }
            try {
                val response = RetrofitClient.api.createInvite()
                // A nonzero code and a missing payload both count as failure; the server message
                // is shown, or a fixed fallback when it is null.
                if (response.code != 0 || response.data == null) {
                    _uiState.update {
                        it.copy(
                            loading = false,
                            errorMessage = response.message ?: "获取邀请信息失败",
                        )
                    }
                    return@launch
                }
                val data = response.data
                // A null link becomes an empty string here, so the blank checks below cover both
                // null and whitespace.
                val h5Url = data.h5Url?.trim().orEmpty()
                // A timestamp is appended so every load encodes distinct QR content
                val qrSource = if (h5Url.isBlank()) {
                    null
                } else {
                    "$h5Url|${System.currentTimeMillis()}"
                }
                // Encoding runs on the Default dispatcher, and the bitmap stays null when there is
                // no link or when encoding returns null.
                val bitmap = qrSource?.let { source ->
                    withContext(Dispatchers.Default) {
                        QrCodeUtil.encode(source)
                    }
                }
                _uiState.update {
                    it.copy(
                        loading = false,
                        invite = data,
                        inviteCode = data.code?.takeIf { code -> code.isNotBlank() }
                            ?: sessionManager.getUser()?.inviteCode
                            .orEmpty(),
                        qrBitmap = bitmap,
                        qrContent = qrSource,
                        errorMessage = null,
                    )
                }
                // The toasts are emitted after the state update, telling a missing link apart from
                // a failed encode.
                if (h5Url.isBlank()) {
                    _events.emit(InviteFriendsEvent.Toast("未返回邀请链接，无法生成二维码"))
                } else if (bitmap == null) {
                    _events.emit(InviteFriendsEvent.Toast("二维码生成失败"))
                }
            } catch (e: Exception) {
                // Any exception from the request or encoding lands here, and the exception message
                // is shown only when it is non-blank.
                _uiState.update {
                    it.copy(
                        loading = false,
                        errorMessage = e.message?.takeIf { msg -> msg.isNotBlank() }
                            ?: "网络异常，请稍后重试",
                    )
                }
            }
        }
    }

    fun saveQrImage() {
        // Without a bitmap only a toast is sent, and the saving flag is never touched.
        val qr = _uiState.value.qrBitmap ?: run {
            viewModelScope.launch { _events.emit(InviteFriendsEvent.Toast("暂无二维码可保存")) }
            return
        }
        // A save already in progress makes further calls return without doing anything.
        if (_uiState.value.saving) return
        viewModelScope.launch {
            _uiState.update { it.copy(saving = true) }
            val shareBitmap = withContext(Dispatchers.Default) {
                createShareBitmap(qr, _uiState.value.inviteCode)
            }
            val saved = if (shareBitmap != null) {
                val ok = withContext(Dispatchers.IO) {
                    saveBitmapToGallery(getApplication(), shareBitmap)
                }
                // The card is recycled once it has been written; the identity check keeps the QR
                // bitmap held in state from being recycled.
                if (shareBitmap !== qr) shareBitmap.recycle()
                ok
            } else {
                false
            }
            // The saving flag is reset on both success and failure, before the result toast is
            // sent.
            _uiState.update { it.copy(saving = false) }
            _events.emit(
                InviteFriendsEvent.Toast(if (saved) "已保存到相册" else "保存失败，请稍后重试"),
            )
        }
    }

    /**
     * The card is 500×700 and the 360-pixel QR is centred at left (500−360)/2 = 70, top 80, so the
     * QR spans y 80–440. The label baseline sits at 440+70 = 510 and the code baseline at 560. Any
     * exception while drawing returns null, which the caller reports as a failed save.
     */
    private fun createShareBitmap(qr: Bitmap, inviteCode: String): Bitmap? {
        return try {
            val width = 500
            val height = 700
            val qrSize = 360
            val red = Color.parseColor("#F43636")
            val output = createBitmap(width, height)
            val canvas = Canvas(output)
            canvas.drawColor(red)

            val scaledQr = qr.scale(qrSize, qrSize, true)
            val left = (width - qrSize) / 2f
            val top = 80f
            canvas.drawBitmap(scaledQr, left, top, null)
            // scale can hand back the same bitmap when the size already matches, so recycling only
            // a distinct copy leaves the QR in state intact.
            if (scaledQr !== qr) scaledQr.recycle()

            val code = inviteCode.trim()
            // A blank code leaves the card with only the QR and no label or text.
            if (code.isNotEmpty()) {
                val codePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = Color.WHITE
                    textSize = 40f
                    textAlign = Paint.Align.CENTER
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                }
                val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = Color.WHITE
                    textSize = 28f
                    textAlign = Paint.Align.CENTER
                    // An alpha of 230 out of 255 makes the label slightly fainter than the code.
                    alpha = 230
                }
                val centerX = width / 2f
                val labelY = top + qrSize + 70f
                canvas.drawText("邀请码", centerX, labelY, labelPaint)
                canvas.drawText(code, centerX, labelY + 50f, codePaint)
            }

            output
        } catch (_: Exception) {
            null
        }
    }

    private fun saveBitmapToGallery(context: Context, bitmap: Bitmap): Boolean {
        // The millisecond timestamp keeps repeated saves from reusing a file name.
        val fileName = "invite_qr_${System.currentTimeMillis()}.jpg"
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/TenYear")
                    // IS_PENDING set to 1 keeps the new item hidden from other apps until the
                    // write finishes and it is cleared below.
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                }
                val resolver = context.contentResolver
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    ?: return false
                // A null stream returns false before any pixels are written.
                resolver.openOutputStream(uri).use { out ->
                    if (out == null) return false
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
                }
                values.clear()
                values.put(MediaStore.Images.Media.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
                true
            } else {
                val picturesDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES,
                )
                // Before Q, the JPEG is written straight into a TenYear folder under the public
                // Pictures directory.
                val appDir = File(picturesDir, "TenYear").apply { mkdirs() }
                val outFile = File(appDir, fileName)
                FileOutputStream(outFile).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
                }
                // Inserting the file's absolute path into MediaStore registers the file so it
                // appears in the gallery.
                val scanValues = ContentValues().apply {
                    put(MediaStore.Images.Media.DATA, outFile.absolutePath)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                }
                context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanValues)
                true
            }
        } catch (_: Exception) {
            false
        }
    }
}
