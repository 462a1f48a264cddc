/*
 * Loads one goods item's detail through the shared API client and exposes it as a state flow for
 * the screen to observe. Creating the view model copies the stored session token into the token
 * provider and then starts the first load. loadDetail can be called again to retry. Each load
 * first sets loading, then stores either the detail with a default SKU or an error message.
 * Opening and closing the SKU sheet, and changing the chosen SKU, happen only through the two
 * small setters.
 */
package cn.cynetro.tenyear.ui.goods

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.GroupBuySku
import cn.cynetro.tenyear.data.session.SessionManager

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GoodsDetailViewModel(
    application: Application,
    private val goodsId: Int,
) : AndroidViewModel(application) {
    private val sessionManager = SessionManager(application)

    private val _uiState = MutableStateFlow(GoodsDetailUiState(goodsId = goodsId))
    val uiState: StateFlow<GoodsDetailUiState> = _uiState.asStateFlow()

    /**
     * With no replay and no buffer, an event emitted while nothing is collecting is dropped.
     */
    private val _events = MutableSharedFlow<GoodsDetailEvent>()
    val events: SharedFlow<GoodsDetailEvent> = _events.asSharedFlow()

    init {
        // Set before loadDetail, so the saved token is already in place when the first request is
        // made.
        TokenProvider.token = sessionManager.getToken()
        loadDetail()
    }

    fun loadDetail() {
        viewModelScope.launch {
            // Clears any earlier error, so a retry shows loading instead of the old message.
            _uiState.update { it.copy(loading = true, errorMessage = null) }
            try {
                val response = RetrofitClient.api.goodsDetail(goodsId)
                // A nonzero code or missing data counts as a failure, and the previously loaded
                // detail is kept.
                if (response.code == 0 && response.data != null) {
                    val detail = response.data
                    // Fall back to the first SKU of the list when no SKU is preselected
                    val selected = detail.sku ?: detail.skuList?.firstOrNull()
                    _uiState.update {
                        it.copy(
                            loading = false,
                            detail = detail,
                            selectedSku = selected,
                            errorMessage = null,
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(
                            loading = false,
                            errorMessage = response.message ?: "加载失败",
                        )
                    }
                }
            } catch (e: Exception) {
                // Any exception from the request ends loading with its message, or with a fixed
                // fallback when it has none.
                _uiState.update {
                    it.copy(loading = false, errorMessage = e.message ?: "网络异常")
                }
            }
        }
    }

    fun showSkuSheet(show: Boolean) {
        _uiState.update { it.copy(showSkuSheet = show) }
    }

    fun selectSku(sku: GroupBuySku) {
        // Picking a SKU also closes the sheet in the same state update.
        _uiState.update { it.copy(selectedSku = sku, showSkuSheet = false) }
    }
}
