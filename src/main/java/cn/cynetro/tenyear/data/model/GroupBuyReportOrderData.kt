package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 提报订单响应 data
 */
data class GroupBuyReportOrderData(
    @SerializedName("order_ids") val orderIds: List<Int>? = null,
    @SerializedName("order_nos") val orderNos: List<String>? = null
)
