package cn.cynetro.tenyear.ui.report

import androidx.lifecycle.ViewModel
import cn.cynetro.tenyear.data.api.RetrofitClient
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ReportOrderViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(ReportOrderUiState())
    /**
     * With no replay, a toast emitted while nothing collects is dropped.
     */
    private val _events = MutableSharedFlow<ReportOrderEvent>()

    private suspend fun loadSkuForGoods(
        targetGoodsId: Int,
        goodsTitleHint: String,
        goodsCoverHint: String,
        applyToTab: Boolean,
    ) {
        // Every exit path below, including exceptions, must clear this flag again or the loading
        // state sticks.
        _uiState.update { it.copy(isLoadingSkuSpec = true) }
        try {
            val resp = RetrofitClient.api.goodsSkuList(targetGoodsId)
            if (resp.code != 0 || resp.data == null) {
                _uiState.update { it.copy(isLoadingSkuSpec = false) }
                _events.emit(ReportOrderEvent.Toast(resp.message ?: "规格加载失败"))
                return
            }
            val d = resp.data
            val items = d.items.orEmpty()
            val axes = d.specAxes.orEmpty().ifEmpty { buildFallbackAxes(items) }
            // Null or non-positive quantities become 1, e.g. 0 or -2 gives 1.
            val qty = d.selectQty?.coerceAtLeast(1) ?: 1
            val hint = d.selectLabel.orEmpty()
            val title = d.title?.takeIf { it.isNotBlank() } ?: goodsTitleHint
            if (items.isEmpty()) {
                _uiState.update { it.copy(isLoadingSkuSpec = false) }
                _events.emit(ReportOrderEvent.Toast("暂无可用规格"))
                return
            }
            val defaultSelections = defaultSelections(axes, items)
            // Set when the server asks for it or when more than one unit must be picked, e.g.
            // selectQty 3 gives true even if the server flag is false.
            val goodsSkuRequired = d.enterReportWithoutSku == true || qty > 1
            val mustReselectIfHasSku = d.needSelectBeforeReport == true
            // goodsId and non-blank title and cover already in state win. Only applyToTab resets
            // the sheet to default selections and quantity 1 and opens it.
            _uiState.update { st ->
                st.copy(
                    isLoadingSkuSpec = false,
                    submitted = false,
                    goodsId = if (st.goodsId > 0) st.goodsId else targetGoodsId,
                    goodsTitle = if (title.isBlank()) st.goodsTitle else title,
                    goodsCover = if (goodsCoverHint.isBlank()) st.goodsCover else goodsCoverHint,
                    skuItems = items,
                    specAxes = axes,
                    sheetSelections = if (applyToTab) defaultSelections else st.sheetSelections,
                    sheetQty = if (applyToTab) 1 else st.sheetQty,
                    selectLabel = hint,
                    selectQty = qty,
                    enterReportWithoutSku = goodsSkuRequired,
                    needSelectBeforeReport = mustReselectIfHasSku,
                    showSkuSheet = applyToTab,
                    listGoodsIdForSpec = targetGoodsId,
                    listGoodsTitleForSpec = title,
                    listGoodsCoverForSpec = goodsCoverHint,
                    listSelectLabelForSpec = hint,
                    listSelectQtyForSpec = qty,
                )
            }
        } catch (e: Exception) {
            _uiState.update { it.copy(isLoadingSkuSpec = false) }
            _events.emit(ReportOrderEvent.Toast(e.message ?: "规格加载失败"))
        }
    }
}
