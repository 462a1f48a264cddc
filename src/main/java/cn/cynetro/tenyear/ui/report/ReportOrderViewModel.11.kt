package cn.cynetro.tenyear.ui.report

import androidx.lifecycle.ViewModel
import cn.cynetro.tenyear.data.api.RetrofitClient
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ReportOrderViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(ReportOrderUiState())
    private val _events = MutableSharedFlow<ReportOrderEvent>()

    /** 加载商品选择弹窗分页 */
    private suspend fun loadPickerGoods(refresh: Boolean) {
        // Page and keyword come from this snapshot, taken before the flags change.
        val current = _uiState.value
        val page = if (refresh) 1 else current.pickerPage + 1
        _uiState.update {
            it.copy(
                pickerRefreshing = refresh,
                pickerLoadingMore = !refresh
            )
        }
        try {
            val resp = RetrofitClient.api.goodsList(
                keyword = current.pickerKeyword.trim().takeIf { it.isNotBlank() },
                page = page,
                pageSize = 10
            )
            val bodyData = resp.data
            if (resp.code == 0 && bodyData != null) {
                val items = bodyData.items.orEmpty()
                // -1 marks a missing total, which selects the short-page rule.
                val remoteTotal = bodyData.total ?: -1
                _uiState.update { state ->
                    val merged = if (refresh) items else state.pickerItems + items
                    // Without a total from the server, a short page means the list has ended
                    val hasMore = when {
                        // With a total, paging stops once the merged list reaches it or a page
                        // comes back empty. For example, with a total of 25 and pages of 10, page
                        // 3 brings the list to 25 and paging stops.
                        remoteTotal >= 0 -> merged.size < remoteTotal && items.isNotEmpty()
                        else -> items.size >= (bodyData.pageSize ?: 10)
                    }
                    // pickerPage advances only on success, so a failed load-more asks for the same
                    // page again.
                    state.copy(
                        pickerItems = merged,
                        pickerPage = page,
                        pickerHasMore = hasMore,
                        pickerRefreshing = false,
                        pickerLoadingMore = false
                    )
                }
            } else {
                _uiState.update { it.copy(pickerRefreshing = false, pickerLoadingMore = false) }
                _events.emit(ReportOrderEvent.Toast(resp.message ?: "加载商品失败"))
            }
        } catch (e: Exception) {
            // Both flags are cleared on failure so the spinners stop, and the items already loaded
            // are kept.
            _uiState.update { it.copy(pickerRefreshing = false, pickerLoadingMore = false) }
            _events.emit(ReportOrderEvent.Toast(e.message ?: "网络异常"))
        }
    }

}
