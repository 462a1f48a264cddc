/*
 * Order deletion body keyed by order_id and/or order_no; default Gson omits whichever is null.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class OrderDeleteRequest(
    @SerializedName("order_id") val orderId: Int? = null,
    @SerializedName("order_no") val orderNo: String? = null
)
