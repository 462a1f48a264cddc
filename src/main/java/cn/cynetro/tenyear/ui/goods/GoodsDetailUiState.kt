/*
 * Holds one immutable snapshot of the goods detail screen: the goods id, loaded data, chosen SKU,
 * loading and error state, and whether the SKU sheet is open.
 */
package cn.cynetro.tenyear.ui.goods

import cn.cynetro.tenyear.data.model.GoodsDetailData
import cn.cynetro.tenyear.data.model.GroupBuySku

data class GoodsDetailUiState(
    val goodsId: Int = 0,
    val detail: GoodsDetailData? = null,
    val selectedSku: GroupBuySku? = null,
    val loading: Boolean = false,
    val errorMessage: String? = null,
    val showSkuSheet: Boolean = false,
)
