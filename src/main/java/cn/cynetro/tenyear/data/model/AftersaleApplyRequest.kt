package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/** 申请退货退款请求体 */
data class AftersaleApplyRequest(
    @SerializedName("order_id") val orderId: Int,
    val type: Int = 1,
    val reason: String,
    @SerializedName("reason_detail") val reasonDetail: String? = null,
    val qty: Int = 1,
    @SerializedName("evidence_text") val evidenceText: String? = null,
    @SerializedName("evidence_images") val evidenceImages: String? = null,
    @SerializedName("refund_amount") val refundAmount: Double? = null,
    @SerializedName("freight_refund") val freightRefund: Double? = null,
)
