package cn.cynetro.tenyear.ui.report

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ReportOrderViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(ReportOrderUiState())
    private val _events = MutableSharedFlow<ReportOrderEvent>()

    private var lineKeySeed = 1L

    private suspend fun openSkuSheetInternal() {
        // SKUs must be loaded before the state snapshot is read, or skuItems may still be empty.
        ensureGroupBuySkuLoaded()
        val s = _uiState.value
        if (s.skuItems.isNotEmpty()) {
            val selections = defaultSelections(s.specAxes, s.skuItems)
            _uiState.update {
                // Remember the goods the sheet was opened for, so the confirmed line uses it.
                it.copy(
                    showSkuSheet = true,
                    sheetSelections = selections,
                    sheetQty = 1,
                    pendingGoodsId = it.goodsId,
                    pendingGoodsTitle = it.goodsTitle,
                    pendingGoodsCover = it.goodsCover,
                    pendingSelectLabel = it.selectLabel,
                    pendingSelectQty = it.selectQty
                )
            }
        } else {
            _events.emit(ReportOrderEvent.Toast("暂无可用规格"))
        }
    }

    fun dismissSkuSheet() {
        _uiState.update { it.copy(showSkuSheet = false) }
    }

    fun onSheetSelect(axisName: String, value: String) {
        // Adding the pair replaces any earlier value for the same axis.
        _uiState.update { it.copy(sheetSelections = it.sheetSelections + (axisName to value)) }
    }

    fun onSheetQtyMinus() {
        _uiState.update { it.copy(sheetQty = (it.sheetQty - 1).coerceAtLeast(1)) }
    }

    fun onSheetQtyPlus() {
        _uiState.update {
            // The floor of 1 keeps the cap at or above the minimum quantity even when sheetStock
            // is zero.
            val max = it.sheetStock.coerceAtLeast(1)
            it.copy(sheetQty = (it.sheetQty + 1).coerceAtMost(max))
        }
    }

    fun resetSheet() {
        val s = _uiState.value
        _uiState.update {
            it.copy(
                sheetSelections = defaultSelections(s.specAxes, s.skuItems),
                sheetQty = 1
            )
        }
    }

    fun confirmSheet() {
        val s = _uiState.value
        val sku = s.matchedSheetSku
        if (sku?.skuId == null) {
            viewModelScope.launch { _events.emit(ReportOrderEvent.Toast("请选择完整规格")) }
            return
        }
        val stock = sku.stock ?: 0
        if (stock <= 0) {
            viewModelScope.launch { _events.emit(ReportOrderEvent.Toast("库存不足")) }
            return
        }
        // Clamps the quantity into 1..stock, so a sheet quantity above the matched SKU's stock is
        // cut down. For example, sheetQty 5 with stock 3 adds a line of 3.
        val qty = s.sheetQty.coerceIn(1, stock.coerceAtLeast(1))
        // A non-positive pending id falls back to the current goodsId.
        val goodsId = s.pendingGoodsId.takeIf { it > 0 } ?: s.goodsId
        // Post-increment gives each line a distinct key starting at 1; removeLine deletes by this
        // key.
        val lineKey = lineKeySeed++
        _uiState.update {
            it.copy(
                linesEmpty = false,
                lines = it.lines + ReportSkuLine(
                    key = lineKey,
                    goodsId = goodsId,
                    goodsTitle = s.pendingGoodsTitle.takeIf { t -> !t.isBlank() } ?: s.goodsTitle,
                    goodsCover = s.pendingGoodsCover.takeIf { t -> !t.isBlank() } ?: s.goodsCover,
                    selectLabel = s.pendingSelectLabel.takeIf { t -> !t.isBlank() } ?: s.selectLabel,
                    sku = sku,
                    qty = qty
                ),
                showSkuSheet = false
            )
        }
    }

    fun removeLine(key: Long) {
        _uiState.update {
            val next = it.lines.filterNot { line -> line.key == key }
            it.copy(
                linesEmpty = !it.isGroupBuy && next.isEmpty(),
                lines = next
            )
        }
    }
}
