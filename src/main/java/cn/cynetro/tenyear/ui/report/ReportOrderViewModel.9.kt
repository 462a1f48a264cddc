package cn.cynetro.tenyear.ui.report

import androidx.lifecycle.ViewModel
import cn.cynetro.tenyear.data.api.RetrofitClient
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ReportOrderViewModel(
    private val goodsId: Int,
    private val orderId: Int?,
    private val orderNo: String?
) : ViewModel() {

    private val _uiState = MutableStateFlow(ReportOrderUiState())

    private val _events = MutableSharedFlow<ReportOrderEvent>()

    private var lineKeySeed: Long = 0L

    /**
     * Fills the edit form from an existing order. Any failure only emits a Toast, and fields
     * already written to state stay as they are.
     */
    private suspend fun loadOrderForEdit() {
        try {
            val resp = RetrofitClient.api.orderDetail(orderId, orderNo)
            if (resp.code != 0 || resp.data == null) {
                _events.emit(ReportOrderEvent.Toast(resp.message ?: "加载订单失败"))
                return
            }
            val d = resp.data
            val g = d.goods
            val targetGoodsId = g?.goodsId ?: 0
            val targetSkuId = g?.skuId ?: 0
            // Quantity comes from the goods block, then the order, then defaults to 1.
            val qty = g?.qty ?: (d.qty ?: 1)
            val title = g?.title.orEmpty()
            val cover = g?.cover.orEmpty()
            val specName = g?.specName.orEmpty()

            val provinceName = d.receiverProvince.orEmpty()
            val cityName = d.receiverCity.orEmpty()
            val districtName = d.receiverDistrict.orEmpty()
            val (provinceId, cityId, districtId) = resolveRegionIds(provinceName, cityName, districtName)

            // The goods id, title and cover keep their current values when the order has none, but
            // specName is always overwritten.
            _uiState.update {
                it.copy(
                    salesRecipientName = d.receiverName.orEmpty(),
                    salesRecipientPhone = d.receiverMobile.orEmpty(),
                    salesProvinceName = provinceName,
                    salesCityName = cityName,
                    salesDistrictName = districtName,
                    salesProvinceId = provinceId,
                    salesCityId = cityId,
                    salesDistrictId = districtId,
                    salesAddressDetail = d.receiverAddress.orEmpty(),
                    goodsId = if (targetGoodsId > 0) targetGoodsId else it.goodsId,
                    goodsTitle = title.ifBlank { it.goodsTitle },
                    goodsCover = cover.ifBlank { it.goodsCover },
                    specName = specName
                )
            }

            // Without a goods id, the recipient and address are still filled, but no SKU is
            // picked.
            if (targetGoodsId <= 0) return
            // This must run first, because the SKU pick below reads skuItems from state.
            loadSkuForGoods(targetGoodsId, title, cover, openSheet = false)

            // Prefer the ordered SKU id, then the spec name, then the first SKU.
            val skuItems = _uiState.value.skuItems
            val picked = skuItems.firstOrNull { it.skuId == targetSkuId }
                ?: skuItems.firstOrNull { it.specName == specName }
                ?: skuItems.firstOrNull()

            // If no SKUs loaded, the previous selection is left untouched.
            if (picked != null) {
                // Replaces the whole selection with one line. A quantity of 0 becomes 1.
                _uiState.update {
                    it.copy(
                        selectedSkuLines = listOf(
                            ReportSkuLine(
                                lineKey = lineKeySeed++,
                                goodsId = targetGoodsId,
                                goodsTitle = title,
                                goodsCover = cover,
                                specName = specName.ifBlank { picked.specName.orEmpty() },
                                sku = picked,
                                qty = qty.coerceAtLeast(1)
                            )
                        ),
                        showSkuSheet = false,
                        goodsTitle = title.ifBlank { picked.specName ?: it.goodsTitle },
                        goodsCover = cover.ifBlank { picked.image ?: it.goodsCover }
                    )
                }
            }
        } catch (e: Exception) {
            _events.emit(ReportOrderEvent.Toast(e.message ?: "加载订单失败"))
        }
    }

}
