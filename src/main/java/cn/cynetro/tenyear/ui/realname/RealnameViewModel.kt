/*
 * Drives a two-step real-name verification screen: an ID card check, then a face check, with step
 * 3 meaning verified. All screen data lives in one StateFlow of RealnameUiState that is changed
 * only through copy inside update, while toasts and the success signal go out once each through a
 * SharedFlow. Construction loads the server status, which picks step 3 or step 1. verifyIdcard
 * checks the name and number locally before calling the API and moves to step 2 on a match.
 * verifyFace then sends the same name and number with the captured photo. After each server reply
 * that carries data, the remaining-attempt counters are lowered locally rather than reloaded.
 */
package cn.cynetro.tenyear.ui.realname

import android.app.Application
import android.graphics.Bitmap
import android.util.Base64
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.model.RealnameFaceRequest
import cn.cynetro.tenyear.data.model.RealnameIdcardRequest
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RealnameViewModel(application: Application) : AndroidViewModel(application) {

    private companion object { const val TAG = "RealnameViewModel" }

    private val _uiState = MutableStateFlow(RealnameUiState())
    val uiState: StateFlow<RealnameUiState> = _uiState.asStateFlow()

    /**
     * With no replay, an event emitted while nothing is collecting is dropped, so the screen must
     * collect before it triggers any action.
     */
    private val _events = MutableSharedFlow<RealnameEvent>()
    val events: SharedFlow<RealnameEvent> = _events.asSharedFlow()

    init {
        loadStatus()
    }

    fun loadStatus() {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true) }
            try {
                val resp = RetrofitClient.api.realnameStatus()
                if (resp.code == 0 && resp.data != null) {
                    val status = resp.data
                    // A realnameStatus of 1 means already verified and jumps straight to step 3.
                    // Any other value restarts at step 1, even if an earlier ID card check passed.
                    _uiState.update {
                        it.copy(
                            loading = false,
                            status = status,
                            step = if (status.realnameStatus == 1) 3 else 1
                        )
                    }
                } else {
                    // A non-zero code or missing data keeps the previous status and shows no
                    // message.
                    _uiState.update { it.copy(loading = false) }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(loading = false) }
                _events.emit(RealnameEvent.Toast(e.message ?: "加载失败"))
            }
        }
    }

    fun updateName(value: String) {
        _uiState.update { it.copy(name = value) }
    }

    fun updateIdcardNumber(value: String) {
        _uiState.update { it.copy(idcardNumber = value) }
    }

    fun setFaceBitmap(bitmap: Bitmap) {
        _uiState.update { it.copy(faceBitmap = bitmap) }
    }

    fun clearFaceBitmap() {
        _uiState.update { it.copy(faceBitmap = null) }
    }

    /** 身份证信息认证（步骤一） */
    fun verifyIdcard() {
        // The state is read once before launching, so the request uses these name and number
        // values even if the fields change while it is in flight.
        val state = _uiState.value
        if (state.name.isBlank()) {
            // emit suspends, so validation messages need their own coroutine because this function
            // is not suspending.
            viewModelScope.launch { _events.emit(RealnameEvent.Toast("请输入真实姓名")) }
            return
        }
        if (!isValidIdcard18(state.idcardNumber)) {
            viewModelScope.launch { _events.emit(RealnameEvent.Toast("请输入正确的18位身份证号")) }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(verifyingIdcard = true) }
            try {
                val resp = RetrofitClient.api.realnameIdcard(
                    RealnameIdcardRequest(state.name, state.idcardNumber)
                )
                Log.d(TAG, "realnameIdcard response: ${Gson().toJson(resp)}")
                if (resp.code == 0 && resp.data != null) {
                    _uiState.update {
                        val cur = it.status
                        // Applies to any answer with outer code 0, even when the match fails.
                        // Remain is floored at 0, and used becomes the limit minus the new
                        // remain, e.g. limit 5, remain 3 gives remain 2, used 3.
                        val remain = (cur.idcardRemain - 1).coerceAtLeast(0)
                        val used   = cur.idcardLimit - remain
                        it.copy(
                            verifyingIdcard = false,
                            step = if (resp.data.code == 0) 2 else it.step,
                            status = it.status.copy(idcardRemain = remain, idcardUsed = used)
                        )
                    }
                    // The inner code reports the match result. A blank server message is turned
                    // into null so the default text is shown instead.
                    if (resp.data.code != 0) {
                        _events.emit(RealnameEvent.Toast(resp.data.message?.ifBlank { null } ?: "身份证信息不一致"))
                    }
                } else {
                    // When the outer call fails, the attempt counters are left unchanged.
                    _uiState.update { it.copy(verifyingIdcard = false) }
                    _events.emit(RealnameEvent.Toast(resp.message ?: "认证失败"))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(verifyingIdcard = false) }
                _events.emit(RealnameEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    /** 人脸识别认证（步骤二） */
    fun verifyFace() {
        val state = _uiState.value
        val bitmap = state.faceBitmap
        if (bitmap == null) {
            viewModelScope.launch { _events.emit(RealnameEvent.Toast("请先采集人脸照片")) }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(verifyingFace = true) }
            try {
                // Encoding runs inside the try, so a compression error ends up as a toast like a
                // network error.
                val base64Image = bitmapToBase64(bitmap)
                val resp = RetrofitClient.api.realnameFaceVerify(
                    RealnameFaceRequest(state.name, state.idcardNumber, base64Image)
                )
                if (resp.code == 0 && resp.data != null) {
                    // 请求返回后取最新状态扣减次数
                    val remain = (_uiState.value.status.faceRemain - 1).coerceAtLeast(0)
                    val used   = _uiState.value.status.faceLimit - remain
                    // Either field being 0 counts as a pass. Both are read from the same response
                    // data.
                    if (resp.data.result == 0 || resp.data.resultcode == 0) {
                        _uiState.update {
                            it.copy(
                                verifyingFace = false,
                                step = 3,
                                status = it.status.copy(faceRemain = remain, faceUsed = used)
                            )
                        }
                        // Success is emitted only after step 3 is stored, so a collector reading
                        // uiState sees the finished step.
                        _events.emit(RealnameEvent.Success)
                    } else {
                        _uiState.update {
                            it.copy(
                                verifyingFace = false,
                                status = it.status.copy(faceRemain = remain, faceUsed = used)
                            )
                        }
                        _events.emit(RealnameEvent.Toast(resp.data.errorMsg ?: "人脸认证失败，请重试"))
                    }
                } else {
                    _uiState.update { it.copy(verifyingFace = false) }
                    _events.emit(RealnameEvent.Toast(resp.message ?: "认证失败"))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(verifyingFace = false) }
                _events.emit(RealnameEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    /** 将 Bitmap 转为不带前缀的 Base64 字符串 */
    private fun bitmapToBase64(bitmap: Bitmap): String {
        val outputStream = ByteArrayOutputStream()
        // The image is sent as JPEG at quality 85. NO_WRAP keeps the Base64 output on a single
        // line with no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream)
        val bytes = outputStream.toByteArray()
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    internal fun isValidIdcard18(idcard: String): Boolean {
        if (idcard.length != 18) return false
        // The final character may be 'X' or 'x'; it is upper-cased for the checksum below.
        if (!idcard.matches(Regex("^[0-9]{17}[0-9Xx]$"))) return false
        // 校验位加权计算
        val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        val checkChars = charArrayOf('1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2')
        var sum = 0
        // The regex has already ensured the first 17 characters are digits, so digitToInt cannot
        // fail here.
        for (i in 0 until 17) sum += idcard[i].digitToInt() * weights[i]
        // Worked example: seventeen 1s give a sum of 100, which is the total of the weights. 100 %
        // 11 = 1 selects '0', so "111111111111111110" passes.
        val check = checkChars[sum % 11]
        // Upper-casing lets a lowercase 'x' match the 'X' entry in checkChars.
        return idcard[17].uppercaseChar() == check
    }
}
