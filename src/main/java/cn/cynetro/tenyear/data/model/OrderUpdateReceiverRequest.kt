/*
 * Request body for changing an order's receiver name, mobile and address. Gson writes the order
 * id, order number and receiver fields under snake_case keys.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class OrderUpdateReceiverRequest(
    @SerializedName("order_id")
    val orderId: Int? = null,
    @SerializedName("order_no")
    val orderNo: String? = null,
    @SerializedName("receiver_name")
    val receiverName: String,
    @SerializedName("receiver_mobile")
    val receiverMobile: String,
    val province: String,
    val city: String,
    val district: String? = null,
    val address: String
)
