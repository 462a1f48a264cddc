/*
 * Gson payload naming orders by both ids and numbers, plus an address id.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class OrderReportData(
    @SerializedName("order_ids") val orderIds: List<Int>? = null,
    @SerializedName("order_nos") val orderNos: List<String>? = null,
    @SerializedName("address_id") val addressId: Int? = null,
)
