package cn.cynetro.tenyear.ui.report

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.cynetro.tenyear.data.api.RetrofitClient

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ReportOrderViewModel(
    private val orderId: Int? = null,
) : ViewModel() {

    /**
     * Only a positive orderId means edit mode; null, zero or a negative id starts a new order, the
     * same test as in loadPage.
     */
    private val _uiState = MutableStateFlow(ReportOrderUiState(isEdit = orderId != null && orderId > 0))

    /** 一次性事件 */
    private val _events = MutableSharedFlow<ReportOrderEvent>()

    /**
     * True only when code is 0, data is present and realnameStatus is 1; a missing status counts
     * as 0. A failed request shows a toast but sends no NeedRealname.
     */
    private suspend fun ensureRealname(): Boolean {
        val status = try {
            val api = RetrofitClient.api
            api.realnameStatus()
        } catch (e: Exception) {
            // _events has no replay, so an event emitted while nothing collects is lost.
            _events.emit(ReportOrderEvent.Toast(e.message ?: "网络异常"))
            return false
        }
        return try {
            if (status.code == 0 && status.data != null) {
                if ((status.data.realnameStatus ?: 0) == 1) {
                    return true
                }
            }
            _events.emit(ReportOrderEvent.Toast("请先完成实名认证后再下单"))
            _events.emit(ReportOrderEvent.NeedRealname)
            false
        } catch (e: Exception) {
            _events.emit(ReportOrderEvent.Toast(e.message ?: "网络异常"))
            false
        }
    }

    /**
     * 报单失败时提示错误信息；实名相关的失败（40302 或信息含“实名”）再发出 NeedRealname 事件。
     */
    private suspend fun handleReportFail(code: Int, message: String?) {
        val msg = message ?: "报单失败"
        _events.emit(ReportOrderEvent.Toast(msg))

        // 只有实名相关的失败才发出 NeedRealname
        if (code == 40302) {
        } else if (msg.contains("实名")) {
        } else {
            // Any other failure ends with the toast alone.
            return
        }
        _events.emit(ReportOrderEvent.NeedRealname)
    }

    /** 初始拉取页面所需数据；先校验实名，编辑模式加载订单，新建模式加载默认收货地址和商品 */
    private fun loadPage() {
        viewModelScope.launch {
            _uiState.update {
                it.copy(isLoadingPage = true)
            }
            try {
                // Without real-name verification nothing else is loaded; finally still clears
                // isLoadingPage.
                if (!ensureRealname()) {

                } else {
                    // 拉取用户信息
                    val api = RetrofitClient.api
                    val userResp = api.userInfo()
                    // A failed user-info call is not fatal; the order or goods still load.
                    if (userResp.code == 0 && userResp.data != null) {
                        val u = userResp.data
                        _uiState.update {
                            it.copy(
                                myUserInfo = u,
                                walletHint = u.nickname ?: "",
                                myInviteCode = u.inviteCode ?: "",
                                myAvatarUrl = u.avatar ?: ""
                            )
                        }
                    }

                    if (orderId != null && orderId > 0) {
                        loadOrderForEdit()
                    } else {
                        loadDefaultAddress()
                        loadGoodsForNew()
                    }
                }
            } catch (e: Exception) {
                _events.emit(ReportOrderEvent.Toast(e.message ?: "加载失败"))
            } finally {
                _uiState.update { it.copy(isLoadingPage = false) }
            }
        }
    }
}
