package cn.cynetro.tenyear.ui.report

import androidx.lifecycle.ViewModel
import cn.cynetro.tenyear.data.api.RetrofitClient
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ReportOrderViewModel(
    private val eventId: Int,
    private val goodsId: Int
) : ViewModel() {
    private val _uiState = MutableStateFlow(ReportOrderUiState())
    private val _events = MutableSharedFlow<ReportOrderEvent>()

    // Loads the SKU list once: group-buy data first, the goods' own SKU data as a fallback.
    private suspend fun ensureGroupBuySkuLoaded() {
        // A non-empty list counts as loaded, so an empty result lets the next call fetch again.
        if (_uiState.value.skuItems.isNotEmpty()) return
        _uiState.update { it.copy(skuLoading = true) }
        try {
            val skuResp = RetrofitClient.api.groupBuySkuList(eventId, goodsId)
            val skuBase = if (skuResp.code == 0) skuResp.data else null
            // A failure here only loses the fallback data.
            val goodsBase = try {
                val resp = RetrofitClient.api.goodsSkuList(goodsId)
                if (resp.code == 0) resp.data else null
            } catch (_: Exception) {
                null
            }

            val groupBuyItems = skuBase?.items.orEmpty()
            // Goods items are used only when the group-buy list is empty or absent.
            val resolvedItems = groupBuyItems.ifEmpty { goodsBase?.items.orEmpty() }
            // Without any axes from the server, they are derived from the items.
            val resolvedAxes = (skuBase?.specAxes ?: goodsBase?.specAxes).orEmpty()
                .ifEmpty { buildFallbackAxes(resolvedItems) }
            val resolvedNeedSelectBeforeReport = skuBase?.needSelectBeforeReport
                ?: goodsBase?.needSelectBeforeReport
                ?: false

            // A missing, zero or negative quantity becomes 1.
            val resolvedQtyPerItem = (skuBase?.selectQty ?: goodsBase?.selectQty ?: 1).coerceAtLeast(1)
            val resolvedQtyLabel = skuBase?.selectLabel?.takeIf { it.isNotBlank() } ?: goodsBase?.selectLabel.orEmpty()
            val resolvedEnterReportWithoutSku = skuBase?.enterReportWithoutSku
                ?: goodsBase?.enterReportWithoutSku
                ?: (resolvedQtyPerItem > 1)
            val resolvedTitle = listOf(skuBase?.title, goodsBase?.title)
                .firstOrNull { !it.isNullOrBlank() }
                ?: _uiState.value.goodsTitle

            _uiState.update {
                it.copy(
                    skuLoading = false,
                    skuItems = resolvedItems,
                    goodsTitle = resolvedTitle.ifBlank { it.goodsTitle },
                    specAxes = resolvedAxes,
                    needSelectBeforeReport = resolvedNeedSelectBeforeReport,
                    qtyPerItem = resolvedQtyPerItem,
                    qtyLabel = resolvedQtyLabel,
                    enterReportWithoutSku = resolvedEnterReportWithoutSku
                )
            }

            // A failed group-buy request is only reported when the goods fallback also yields no
            // items.
            if (skuResp.code != 0 && resolvedItems.isEmpty()) {
                _events.emit(ReportOrderEvent.Toast(skuResp.message ?: "规格加载失败"))
            }
        } catch (e: Exception) {
            // Only the loading flag is reset, so skuItems stays empty and a later call retries.
            _uiState.update { it.copy(skuLoading = false) }
            _events.emit(ReportOrderEvent.Toast(e.message ?: "规格加载失败"))
        }
    }

}
