package cn.cynetro.tenyear.ui.report

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.model.GroupBuySku
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ReportOrderViewModel(
    private val isGroupBuy: Boolean,
    private val goodsId: Int,
    private val initialTitle: String?,
    private val initialCover: String?,
    private val initialSkuId: Int?,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ReportOrderUiState())

    /**
     * Incremented once per created line, so each line key is unique within this ViewModel
     * instance.
     */
    private var lineKeySeed: Long = 0L

    // Looks up province, city and district ids by name; any lookup failure yields all nulls.
    private suspend fun resolveRegionIds(provinceName: String, cityName: String?, districtName: String?): Triple<Int?, Int?, Int?> {
        try {
            // A blank province skips all lookups.
            if (provinceName.isBlank()) return Triple(null, null, null)
            val provinces = loadAreas(0)
            val provinceId = provinces.find { it.name == provinceName }?.id ?: return Triple(null, null, null)
            val cities = loadAreas(provinceId)
            // A city miss still returns the matched province id. A district miss returns the
            // province and city ids with a null district.
            val cityId = cities.find { it.name == cityName }?.id ?: return Triple(provinceId, null, null)
            val districts = loadAreas(cityId)
            val districtId = districts.find { it.name == districtName }?.id
            return Triple(provinceId, cityId, districtId)
        } catch (_: Exception) {
            return Triple(null, null, null)
        }
    }

    private suspend fun loadDefaultAddress() {
        val resp = RetrofitClient.api.addressList()
        if (resp.code == 0) {
            val data = resp.data
            val items = data?.items ?: emptyList()
            // Prefers the address marked default and falls back to the first one. An empty list or
            // a non-zero code leaves the state unchanged.
            val default = items.firstOrNull { it.isDefault == 1 } ?: items.firstOrNull()
            if (default != null) {
                applyAddress(default)
            }
        }
    }

    private suspend fun loadGoodsForNew() {
        if (isGroupBuy && goodsId > 0) {
            ensureGroupBuySkuLoaded()
            applyInitialSkuSelection()
            return
        }
        if (isGroupBuy) return
        if (goodsId <= 0) return
        loadSkuForGoods(goodsId, initialTitle, initialCover, openSheet = false)
        applyInitialSkuSelection(preferInitialSku = true)

        val currentState = _uiState.value
        // The sheet opens only while selection is required and no line exists yet, for example
        // when there are several SKUs.
        if (currentState.needSelectBeforeReport && currentState.lines.isEmpty()) {
            val defaults = defaultSelections(
                currentState.specAxes,
                currentState.skuItems,
            )
            _uiState.update {
                it.copy(
                    showSkuSheet = true,
                    selectedSpecs = defaults,
                    skuSheetQty = 1,
                    goodsId = goodsId,
                    goodsTitle = it.goodsTitle,
                    goodsCover = it.goodsCover,
                    selectLabel = it.selectLabel,
                    selectQty = it.selectQty,
                )
            }
        }
    }

    private fun applyInitialSkuSelection(preferInitialSku: Boolean = true) {
        val state = _uiState.value
        // Entering without a SKU, or with a quantity above 1, suppresses the automatic sheet and
        // adds no line.
        if (state.enterWithoutSku || state.selectQty > 1) {
            _uiState.update { it.copy(openSkuSheetOnLoad = false) }
            return
        }

        // With exactly one SKU, a line is added at once and no sheet opens.
        val soloSku = state.skuItems.singleOrNull()
        if (soloSku != null) {
            addInitialLine(soloSku)
            return
        }

        if (preferInitialSku) {
            // A missing id, an id of 0 or less, or an id not among the SKUs leaves the spec
            // selection unchanged.
            val defaultSku = initialSkuId
                ?.takeIf { it > 0 }
                ?.let { id -> state.skuItems.find { it.skuId == id } }
            val defaultSelections = defaultSku?.specAttrs.orEmpty()
            if (defaultSelections.isNotEmpty()) {
                _uiState.update {
                    it.copy(
                        selectedSpecs = defaultSelections,
                    )
                }
            }
        }
        // Only the group-buy path opens the sheet here. The non-group path opens it in
        // loadGoodsForNew.
        if (isGroupBuy && state.needSelectBeforeReport && _uiState.value.lines.isEmpty()) {
            viewModelScope.launch { openSkuSheetInternal() }
        }
    }

    private fun addInitialLine(sku: GroupBuySku) {
        if (goodsId <= 0) return
        val selectedGoodsId = goodsId
        _uiState.update {
            // Replaces any existing lines with this single line at quantity 1.
            it.copy(
                lines = listOf(
                    ReportSkuLine(
                        key = lineKeySeed++,
                        goodsId = selectedGoodsId,
                        title = it.goodsTitle,
                        cover = it.goodsCover,
                        selectLabel = it.selectLabel,
                        sku = sku,
                        qty = 1,
                    )
                ),
                openSkuSheetOnLoad = false,
            )
        }
    }

}
