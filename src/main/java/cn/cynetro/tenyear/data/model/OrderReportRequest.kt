/*
 * Request body for reporting an order. Gson writes specialId under the special_id key and every
 * other field under its own name.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class OrderReportRequest(
    val source: String = "normal",
    @SerializedName("special_id") val specialId: Int? = null,
    val receiver: ReportReceiver,
    val items: List<OrderReportItem>,
    val remark: String? = null
)
