package cn.cynetro.tenyear.ui.report

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.model.GoodsListItem
import cn.cynetro.tenyear.data.model.WholesaleSwitchItem
import cn.cynetro.tenyear.data.repository.ReportRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ReportOrderViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val reportRepository: ReportRepository,
) : ViewModel() {

    /**
     * A missing or any other mode value counts as not group-buy.
     */
    private val isGroupBuy: Boolean = savedStateHandle.get<String>("reportMode") == "GROUP_BUY"
    private val _uiState = MutableStateFlow(ReportOrderUiState())

    /**
     * Blank or null fields keep the values already shown.
     */
    fun onSwitchWholesale(item: WholesaleSwitchItem) {
        _uiState.update { state ->
            state.copy(
                switchWholesaleDialogOpen = false,
                displayNickname = item.nickname.orEmpty().ifBlank { state.displayNickname },
                displayInviteCode = item.inviteCode.orEmpty().ifBlank { state.displayInviteCode },
                displayAvatar = item.avatar.orEmpty().ifBlank { state.displayAvatar },
            )
        }
    }

    fun removeProduct() {
        _uiState.update {
            it.copy(
                productRemoved = true,
                lines = emptyList(),
            )
        }
    }

    fun openAddGoods() {
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    goodsPickerOpen = true,
                    pickerKeyword = "",
                    pickerGoods = emptyList(),
                    pickerPage = 1,
                )
            }
            loadPickerGoods(refresh = true)
        }
    }

    fun dismissGoodsPicker() {
        _uiState.update { it.copy(goodsPickerOpen = false) }
    }

    fun onPickerKeywordChange(value: String) {
        _uiState.update { it.copy(pickerKeyword = value) }
    }

    fun searchPickerGoods() {
        viewModelScope.launch { loadPickerGoods(refresh = true) }
    }

    fun loadMorePickerGoods() {
        val state = _uiState.value
        // Skip while a load is running or no pages remain, so the next page is never requested
        // twice.
        if (state.pickerLoading || state.pickerLoadingMore || !state.pickerHasMore) return
        viewModelScope.launch { loadPickerGoods(refresh = false) }
    }

    fun onPickGoods(item: GoodsListItem) {
        // Items without a goods id are ignored.
        val id = item.goodsId ?: return
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    goodsPickerOpen = false,
                )
            }
            loadSkuForGoods(
                targetGoodsId = id,
                title = item.title.orEmpty(),
                cover = item.cover.orEmpty(),
                openSheet = true,
            )
        }
    }

    fun openSkuSheet() {
        viewModelScope.launch {
            // Group-buy mode skips the goods id and removed-product checks.
            if (isGroupBuy) {
                openSkuSheetInternal()
                return@launch
            }
            val state = _uiState.value
            // Fall back to the first line's goods when the state has no goods id
            val goodsId = state.goodsId.takeIf { it > 0 } ?: state.lines.firstOrNull()?.goodsId
            // A removed product always sends the user to the goods picker, even if a goods id is
            // still set.
            if (goodsId == null || goodsId <= 0 || state.productRemoved) {
                openAddGoods()
                return@launch
            }
            loadSkuForGoods(
                targetGoodsId = goodsId,
                title = state.goodsTitle.ifBlank { state.lines.firstOrNull()?.goodsTitle.orEmpty() },
                cover = state.goodsCover.ifBlank { state.lines.firstOrNull()?.goodsCover.orEmpty() },
                openSheet = true,
            )
        }
    }

    /**
     * An unknown key leaves every line unchanged.
     */
    fun changeLineQty(key: Long, delta: Int) {
        _uiState.update { state ->
            val nextLines = state.lines.map { line ->
                if (line.key != key) line else {
                    // Missing stock means no upper limit.
                    val stock = line.sku.stock ?: Int.MAX_VALUE
                    // Stock of zero or less is raised to 1 so the range below is never empty,
                    // since coerceIn would throw on 1..0.
                    val maxQty = stock.coerceAtLeast(1)
                    // Quantity stays between 1 and stock: qty 3 with delta -5 gives 1, and qty 9
                    // with delta +5 at stock 10 gives 10.
                    val qty = (line.qty + delta).coerceIn(1, maxQty)
                    line.copy(qty = qty)
                }
            }
            state.copy(lines = nextLines)
        }
    }

}
