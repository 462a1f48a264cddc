/*
 * Holds one goods item's SKU choices as Gson parses them: the selection rules, the spec axes and
 * the GroupBuySku items.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class GoodsSkuListData(
    @SerializedName("goods_id") val goodsId: Int? = null,
    val title: String? = null,
    @SerializedName("spec_mode") val specMode: Int? = null,
    @SerializedName("select_qty") val selectQty: Int? = null,
    @SerializedName("select_label") val selectLabel: String? = null,
    @SerializedName("need_select_before_report") val needSelectBeforeReport: Boolean? = null,
    @SerializedName("enter_report_without_sku") val enterReportWithoutSku: Boolean? = null,
    @SerializedName("spec_axes") val specAxes: List<SpecAxis>? = null,
    val items: List<GroupBuySku>? = null
)
