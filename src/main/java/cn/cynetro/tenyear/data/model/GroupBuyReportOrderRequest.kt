package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 提报订单提交体
 */
data class GroupBuyReportOrderRequest(
    @SerializedName("event_id") val eventId: Int,
    @SerializedName("goods_id") val goodsId: Int,
    @SerializedName("sku_id") val skuId: Int,
    val qty: Int = 1,
    val remark: String? = null,
    val receiver: ReportReceiver
)
