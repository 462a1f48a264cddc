/*
 * Describes one wholesale detail row as Gson reads it from JSON, mapping snake_case keys to these
 * properties.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * Any key absent from the JSON leaves its property null.
 */
data class WholesaleDetailItem(
    @SerializedName("level_text") val levelText: String? = null,
    val nickname: String? = null,
    @SerializedName("invite_code") val inviteCode: String? = null,
    @SerializedName("order_count") val orderCount: Int? = null,
    @SerializedName("amount_submit") val amountSubmit: Double? = null,
    @SerializedName("brand_discount") val brandDiscount: Double? = null
)
