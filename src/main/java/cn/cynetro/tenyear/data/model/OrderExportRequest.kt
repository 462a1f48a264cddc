package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 订单导出：与订单列表相同的筛选条件。null 字段不发送。
 */
data class OrderExportRequest(
    @SerializedName("fulfill_status") val status: Int? = null,
    @SerializedName("order_no") val orderNo: String? = null,
    @SerializedName("receiver_name") val receiverName: String? = null,
    @SerializedName("receiver_mobile") val receiverMobile: String? = null,
    @SerializedName("goods_name") val goodsName: String? = null,
    @SerializedName("user_id") val wholesaleUserId: Int? = null,
    @SerializedName("invite_code") val wholesaleInviteCode: String? = null,
    @SerializedName("include_subordinates") val includeSubordinates: Int? = null,
    @SerializedName("date_from") val dateRangeFrom: String? = null,
    @SerializedName("date_to") val dateRangeTo: String? = null
)
