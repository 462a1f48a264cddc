/*
 * Holds one ranking row parsed by Gson, carrying the user's identity, badge, parent name, order
 * count, rank and two money amounts.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps the snake_case keys, while unannotated keys such as rank must match the
 * property names; any missing key leaves its property null.
 */
data class WholesaleRankItem(
    @SerializedName("user_id") val userId: Int? = null,
    val nickname: String? = null,
    val avatar: String? = null,
    @SerializedName("invite_code") val inviteCode: String? = null,
    @SerializedName("level_badge") val levelBadge: String? = null,
    @SerializedName("parent_name") val parentName: String? = null,
    @SerializedName("order_count") val orderCount: Int? = null,
    @SerializedName("sales_amount") val salesAmount: Double? = null,
    @SerializedName("amount_submit") val amountSubmit: Double? = null,
    val rank: Int? = null
)
