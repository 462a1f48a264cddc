package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/** 售后详情 */
data class AftersaleDetailData(
    @SerializedName("aftersale_id") val aftersaleId: Int? = null,
    @SerializedName("aftersale_no") val aftersaleNo: String? = null,
    @SerializedName("order_id") val orderId: Int? = null,
    @SerializedName("order_no") val orderNo: String? = null,
    val status: Int? = null,
    @SerializedName("status_text") val statusText: String? = null,
    val type: Int? = null,
    @SerializedName("type_text") val typeText: String? = null,
    val reason: String? = null,
    val qty: Int? = null,
    @SerializedName("refund_amount") val refundAmount: Double? = null,
    @SerializedName("freight_refund") val freightRefund: Double? = null,
    @SerializedName("initiator_display") val initiatorDisplay: String? = null,
    @SerializedName("evidence_text") val evidenceText: String? = null,
    @SerializedName("evidence_images") val evidenceImages: List<String>? = null,
    val createtime: String? = null,
    val goods: OrderGoodsSnapshot? = null,
    val progress: List<AftersaleProgressItem>? = null,
)
