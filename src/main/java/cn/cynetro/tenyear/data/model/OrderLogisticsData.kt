/*
 * Gson model of an order's logistics query result, where the tracking entries may arrive under
 * either traces or logistics.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class OrderLogisticsData(
    @SerializedName("order_id") val orderId: Int? = null,
    @SerializedName("order_no") val orderNo: String? = null,
    @SerializedName("express_company") val expressCompany: String? = null,
    @SerializedName("express_no") val expressNo: String? = null,
    val state: String? = null,
    @SerializedName("state_text") val stateText: String? = null,
    val traces: List<OrderLogisticsItem>? = null,
    val logistics: List<OrderLogisticsItem>? = null,
    val source: String? = null,
    @SerializedName("query_error") val queryError: String? = null,
) {
    /**
     * Prefers traces even when it is an empty list, then falls back to logistics, and returns an
     * empty list only when both are null.
     */
    fun items(): List<OrderLogisticsItem> = traces ?: logistics ?: emptyList()
}
