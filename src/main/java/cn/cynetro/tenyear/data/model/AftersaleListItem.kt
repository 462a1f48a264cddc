/*
 * Holds one after-sale list record read from JSON; SerializedName maps snake_case keys to the
 * camelCase properties, and every field is nullable and defaults to null.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class AftersaleListItem(
    val id: Int? = null,
    @SerializedName("aftersale_id") val aftersaleId: Int? = null,
    @SerializedName("aftersale_no") val aftersaleNo: String? = null,
    @SerializedName("order_no") val orderNo: String? = null,
    val status: Int? = null,
    @SerializedName("status_text") val statusText: String? = null,
    val createtime: String? = null,
    val type: Int? = null,
    @SerializedName("type_text") val typeText: String? = null,
    val qty: Int? = null,
    @SerializedName("refund_amount") val refundAmount: Double? = null,
    @SerializedName("reject_reason") val rejectReason: String? = null,
    @SerializedName("initiator_name") val initiatorName: String? = null,
    @SerializedName("initiator_code") val initiatorCode: String? = null,
    @SerializedName("initiator_display") val initiatorDisplay: String? = null,
    val goods: OrderGoodsSnapshot? = null,
) {
    /**
     * Prefers aftersaleId, falling back to id when it is null; returns null only if both are null.
     */
    fun resolvedId(): Int? = aftersaleId ?: id
}
