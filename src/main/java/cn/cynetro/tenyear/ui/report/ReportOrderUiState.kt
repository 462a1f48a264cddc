/*
 * Holds one immutable snapshot of the order-report screen. It covers the loading flags, the goods
 * and buyer being reported, the contact and region fields, the chosen SKU lines, and the
 * visibility and data of the SKU, goods, address-book, wholesale-switch and region sheets.
 * Computed properties derive the stock, cover, title, quantities and amounts from these fields on
 * every read, so they stay consistent with whatever copy is current.
 */
package cn.cynetro.tenyear.ui.report

import cn.cynetro.tenyear.data.model.AddressItem
import cn.cynetro.tenyear.data.model.AreaItem
import cn.cynetro.tenyear.data.model.GoodsListItem
import cn.cynetro.tenyear.data.model.GroupBuySku
import cn.cynetro.tenyear.data.model.SpecAxis
import cn.cynetro.tenyear.data.model.UserInfo
import cn.cynetro.tenyear.data.model.WholesaleSwitchItem

/**
 * All fields are vals, so each change produces a new instance through copy, and the computed
 * properties below re-evaluate against that instance.
 */
data class ReportOrderUiState(
    val loading: Boolean = true,
    val submitting: Boolean = false,
    val parsing: Boolean = false,
    val searching: Boolean = false,
    val skuLoading: Boolean = false,

    val isGroupBuy: Boolean = false,
    /** 编辑已有订单 */
    val isEditMode: Boolean = false,
    val editOrderId: Int? = null,
    val editOrderNo: String? = null,
    /** 商品已下架/删除 */
    val productRemoved: Boolean = false,
    val goodsId: Int = 0,
    val eventId: Int = 0,
    val goodsTitle: String = "",
    val goodsCover: String = "",
    val selectQty: Int = 1,
    val selectLabel: String = "",
    val enterWithoutSku: Boolean = false,
    val needSelectBeforeReport: Boolean = false,

    val user: UserInfo? = null,
    val displayNickname: String = "",
    val displayInviteCode: String = "",
    val displayAvatar: String = "",

    val pasteText: String = "",
    val name: String = "",
    val mobile: String = "",
    val province: String = "",
    val city: String = "",
    val district: String = "",
    val provinceId: Int? = null,
    val cityId: Int? = null,
    val districtId: Int? = null,
    val address: String = "",
    val lines: List<ReportSkuLine> = emptyList(),

    val skuItems: List<GroupBuySku> = emptyList(),
    val specAxes: List<SpecAxis> = emptyList(),

    val showSkuSheet: Boolean = false,
    val sheetSelections: Map<String, String> = emptyMap(),
    val sheetQty: Int = 1,

    // 选择规格弹窗临时态
    val pendingGoodsId: Int = 0,
    val pendingGoodsTitle: String = "",
    val pendingGoodsCover: String = "",
    val pendingSelectLabel: String = "",
    val pendingSelectQty: Int = 1,

    val showGoodsPicker: Boolean = false,
    val pickerKeyword: String = "",
    val pickerItems: List<GoodsListItem> = emptyList(),
    val pickerLoading: Boolean = false,
    val pickerLoadingMore: Boolean = false,
    val pickerPage: Int = 1,
    val pickerHasMore: Boolean = false,

    val showAddressBook: Boolean = false,
    val addressBook: List<AddressItem> = emptyList(),

    val showSwitchWholesale: Boolean = false,
    val switchKeyword: String = "",
    val switchItems: List<WholesaleSwitchItem> = emptyList(),
    val switchPage: Int = 1,
    val switchHasMore: Boolean = false,
    val switchLoading: Boolean = false,

    val showRegionPicker: Boolean = false,
    val provinces: List<AreaItem> = emptyList(),
    val cities: List<AreaItem> = emptyList(),
    val districts: List<AreaItem> = emptyList(),
    val tempProvinceIndex: Int = 0,
    val tempCityIndex: Int = 0,
    val tempDistrictIndex: Int = 0,
    val regionLoading: Boolean = false
) {
    // Freight is fixed at zero, so dealAmount always equals goodsAmount.
    val freight: Double get() = 0.0

    // Not cached: each read passes the current skuItems, specAxes and sheetSelections to matchSku.
    val matchedSheetSku: GroupBuySku?
        get() = matchSku(skuItems, specAxes, sheetSelections)

    // Uses the matched SKU's stock first. If nothing is matched, or the match has a null stock, it
    // falls back to the largest stock in skuItems, with null counted as 0. For example, stocks 5,
    // null and 12 with no match give 12, and an empty list gives 0.
    val sheetStock: Int
        get() = matchedSheetSku?.stock ?: skuItems.maxOfOrNull { it.stock ?: 0 } ?: 0

    // Picks the first non-blank cover: the matched SKU image, then pendingGoodsCover, then
    // goodsCover, which may itself be blank.
    val sheetCover: String
        get() {
            matchedSheetSku?.image?.takeIf { it.isNotBlank() }?.let { return it }
            if (pendingGoodsCover.isNotBlank()) return pendingGoodsCover
            return goodsCover
        }

    // Prefers the goods being picked in the sheet and falls back to the current goods title.
    val sheetTitle: String
        get() = pendingGoodsTitle.ifBlank { goodsTitle }

    // Sums the quantity of every line; with no lines the result is 0.
    val totalQty: Int get() = lines.sumOf { it.qty }

    // A selectQty of 0 or less is treated as 1. In group-buy mode with selectQty 3, 10 pieces give
    // 10 / 3 = 3 groups because the remainder is dropped; otherwise the result is the piece count.
    val groupCount: Int
        get() {
            val groupSize = selectQty.coerceAtLeast(1)
            return if (isGroupBuy && groupSize > 1) totalQty / groupSize else totalQty
        }

    /** 用 groupBuyPrice 计算商品总价 */
    val goodsAmount: Double
        get() = lines.sumOf { (it.sku.groupBuyPrice ?: 0.0) * it.qty }

    // A null submitPrice counts as 0. For example, lines of 2 × 9.5 and 1 × null give 19.0.
    val submitAmount: Double
        get() = lines.sumOf { (it.sku.submitPrice ?: 0.0) * it.qty }

    val dealAmount: Double
        get() = goodsAmount + freight

    /** 非团购、未下架，且已有商品或行 */
    val hasFocusedGoods: Boolean
        get() = !isGroupBuy && !productRemoved && (goodsId > 0 || lines.isNotEmpty())
}
