/*
 * Runs the settings screen: one StateFlow of SettingsUiState, seeded from the cached session user,
 * plus a SharedFlow of one-off events such as toasts and logout. On creation it copies the stored
 * token into TokenProvider and then refreshes the user from the server. Nickname and avatar
 * changes share one pattern: check a busy flag, set it, call the API, on code 0 write the result
 * into the SessionManager cache and re-read it into state, and clear the flag on every path before
 * emitting a toast. Logout removes the saved account, clears the session and token, and then emits
 * LoggedOut.
 */
package cn.cynetro.tenyear.ui.settings

import android.app.Application
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.UpdateNicknameRequest
import cn.cynetro.tenyear.data.session.SavedAccount
import cn.cynetro.tenyear.data.session.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlin.io.readBytes
import kotlin.io.use
import okhttp3.MultipartBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 设置页 VM：换昵称 / 换头像（Multipart）/ 退出登录。
 */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * SessionManager is the local copy of the user; successful updates are written here first and
     * then read back, so the screen shows what is stored.
     */
    private val sessionManager = SessionManager(application)

    private val _uiState = MutableStateFlow(SettingsUiState(user = sessionManager.getUser()))
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    /**
     * With no replay, an event emitted while nothing is collecting is dropped rather than queued.
     */
    private val _events = MutableSharedFlow<SettingsEvent>()
    val events: SharedFlow<SettingsEvent> = _events.asSharedFlow()

    init {
        // Set before refreshUser so the token is already in place when the first request runs.
        TokenProvider.token = sessionManager.getToken()
        refreshUser()
    }

    /** 从接口拉一份最新资料，保证头像/昵称与服务端一致（缓存用户） */
    fun refreshUser() {
        // The cached user is shown at once; the network result replaces it only on success, and
        // any exception keeps the cached copy.
        _uiState.update { it.copy(user = sessionManager.getUser()) }
        viewModelScope.launch {
            try {
                val resp = RetrofitClient.api.userInfo()
                // A response with code 0 but null data changes nothing.
                resp.data?.takeIf { resp.code == 0 }?.let { user ->
                    sessionManager.setUser(user)
                    _uiState.update { it.copy(user = user) }
                }
            } catch (_: Exception) {
            }
        }
    }

    // ---- 换昵称 ----
    fun openNicknameDialog() {
        // Prefills the input with the current nickname, or an empty string when no user is cached.
        _uiState.update { it.copy(showNicknameDialog = true, nicknameInput = it.user?.nickname.orEmpty()) }
    }

    fun dismissNicknameDialog() {
        // The dialog cannot be dismissed while a save is in flight, so the save result always has
        // an open dialog to close.
        if (_uiState.value.savingNickname) return
        _uiState.update { it.copy(showNicknameDialog = false) }
    }

    fun onNicknameInputChange(value: String) {
        // Input is capped as it is typed; a pasted 25-character name keeps only its first 20
        // characters.
        _uiState.update { it.copy(nicknameInput = value.take(20)) }
    }

    fun submitNickname() {
        // Trimmed first, so input of only spaces becomes empty and is rejected.
        val nickname = _uiState.value.nicknameInput.trim()
        if (nickname.isEmpty()) {
            emitToast("请输入昵称")
            return
        }
        if (nickname.length > 20) {
            emitToast("昵称最多 20 个字符")
            return
        }
        // Stops a second request while one is pending; the flag is set inside the coroutine.
        if (_uiState.value.savingNickname) return

        viewModelScope.launch {
            _uiState.update { it.copy(savingNickname = true) }

            try {
                val resp = RetrofitClient.api.updateNickname(UpdateNicknameRequest(nickname))
                if (resp.code == 0) {
                    // The server's nickname wins; the trimmed input is used only when the response
                    // carries none.
                    val newName = resp.data?.nickname ?: nickname
                    // 本地同步缓存用户，避免重新拉取
                    sessionManager.getUser()?.let {
                        sessionManager.setUser(it.copy(nickname = newName))
                    }
                    // If no user was cached, nothing is saved and state user becomes null.
                    _uiState.update {
                        it.copy(user = sessionManager.getUser(), showNicknameDialog = false, savingNickname = false)
                    }
                    _events.emit(SettingsEvent.Toast(resp.message ?: "昵称已更新"))
                } else {
                    _uiState.update { it.copy(savingNickname = false) }
                    _events.emit(SettingsEvent.Toast(resp.message ?: "修改失败"))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(savingNickname = false) }
                _events.emit(SettingsEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    // ---- 上传头像 ----
    /**
     * 把用户从相册/文件选择器选中的 Uri 读成 Multipart 并上传。
     * 成功后把返回的新 avatar 写回本地用户缓存。
     */
    fun uploadAvatar(uri: Uri) {
        if (_uiState.value.uploadingAvatar) return
        viewModelScope.launch {
            _uiState.update { it.copy(uploadingAvatar = true) }
            try {
                // Reading the stream blocks, so it runs on the IO dispatcher.
                val part = withContext(Dispatchers.IO) {
                    buildAvatarPart(getApplication<Application>(), uri)
                }
                // Null covers unreadable files, read errors and files over the size limit alike.
                if (part == null) {
                    _uiState.update { it.copy(uploadingAvatar = false) }
                    _events.emit(SettingsEvent.Toast("无法读取所选图片"))
                    return@launch
                }
                val resp = RetrofitClient.api.uploadAvatar(part)
                if (resp.code == 0) {
                    val newAvatar = resp.data?.avatar
                    sessionManager.getUser()?.let { cur ->
                        if (!newAvatar.isNullOrBlank()) {
                            sessionManager.setUser(cur.copy(avatar = newAvatar))
                        }
                    }
                    _uiState.update {
                        it.copy(uploadingAvatar = false, user = sessionManager.getUser())
                    }
                    _events.emit(SettingsEvent.Toast(resp.message ?: "头像已更新"))
                } else {
                    _uiState.update { it.copy(uploadingAvatar = false) }
                    _events.emit(SettingsEvent.Toast(resp.message ?: "上传失败"))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(uploadingAvatar = false) }
                _events.emit(SettingsEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    /** 从 content Uri 读字节，构造字段名为 `file` 的 Multipart。 */
    internal fun buildAvatarPart(context: Context, uri: Uri): MultipartBody.Part? {
        return try {
            val resolver = context.contentResolver
            // Falls back to image/jpeg when the resolver reports no type.
            val mime = resolver.getType(uri) ?: "image/jpeg"
            // The whole file is read into memory before its size is checked.
            val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
            // 5 * 1024 * 1024 = 5,242,880 bytes; anything larger is rejected.
            if (bytes.size > 5 * 1024 * 1024) {
                emitToastSync("图片不能超过 5MB")
                return null
            }
            // Without a display name, image/png yields "avatar.png" and an unknown type yields
            // "avatar.jpg".
            val name = queryDisplayName(context, uri) ?: run {
                val ext = MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(mime) ?: "jpg"
                "avatar.$ext"
            }
            val body = bytes.toRequestBody(mime.toMediaTypeOrNull())
            MultipartBody.Part.createFormData(name = "file", filename = name, body = body)
        } catch (_: Exception) {
            null
        }
    }

    private fun queryDisplayName(context: Context, uri: Uri): String? {
        // The query may return null; use closes the cursor only when one exists.
        val cursor = context.contentResolver.query(uri, null, null, null, null)
        cursor.use { c ->
            c ?: return null
            val idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            // getColumnIndex returns -1 when the provider has no display-name column.
            if (idx >= 0 && c.moveToFirst()) return c.getString(idx)
        }
        return null
    }

    /**
     * emit suspends, so it runs in a new coroutine, which lets non-suspending callers use this.
     */
    private fun emitToast(message: String) {
        viewModelScope.launch { _events.emit(SettingsEvent.Toast(message)) }
    }

    // 供非挂起函数（如 buildAvatarPart）使用：另起协程发出 Toast
    private fun emitToastSync(message: String) {
        viewModelScope.launch { _events.emit(SettingsEvent.Toast(message)) }
    }

    // ---- 退出登录 ----
    fun logout() {
        // Token and user are read before clear() wipes them.
        val token = sessionManager.getToken()
        val user = sessionManager.getUser()
        if (user != null) {
            // Removal depends on this SavedAccount being equal to the stored entry; a missing
            // token is matched as an empty string.
            sessionManager.accounts().remove(
                SavedAccount(token ?: "", user)
            )
        }
        sessionManager.clear()
        TokenProvider.token = null
        // Emitted last, after the session and token are already cleared.
        viewModelScope.launch { _events.emit(SettingsEvent.LoggedOut) }
    }
}
