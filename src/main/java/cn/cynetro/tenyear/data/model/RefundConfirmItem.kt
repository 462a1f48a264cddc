/*
 * Holds one refund confirmation entry parsed by Gson, which maps snake_case JSON keys to camelCase
 * properties through SerializedName. Every field is nullable with a null default, so a missing key
 * leaves null.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class RefundConfirmItem(
    val id: Int? = null,
    @SerializedName("aftersale_id") val aftersaleId: Int? = null,
    @SerializedName("aftersale_no") val aftersaleNo: String? = null,
    @SerializedName("order_no") val orderNo: String? = null,
    val status: Int? = null,
    @SerializedName("status_text") val statusText: String? = null,
    val type: Int? = null,
    @SerializedName("type_text") val typeText: String? = null,
    @SerializedName("refund_amount") val refundAmount: Double? = null,
    @SerializedName("initiator_name") val initiatorName: String? = null,
    @SerializedName("initiator_code") val initiatorCode: String? = null,
    @SerializedName("agent_user_id") val agentUserId: Int? = null,
    @SerializedName("is_self") val isSelf: Boolean? = null,
    @SerializedName("can_confirm") val canConfirm: Boolean? = null,
    @SerializedName("confirm_parent_id") val confirmParentId: Int? = null,
    @SerializedName("confirm_parent_name") val confirmParentName: String? = null,
    val createtime: String? = null,
    val goods: OrderGoodsSnapshot? = null,
) {
    /**
     * Uses id and falls back to aftersaleId only when id is null; for id = null and aftersaleId =
     * 42 it returns 42, and it returns null when both are missing.
     */
    fun resolvedId(): Int? = id ?: aftersaleId
}
