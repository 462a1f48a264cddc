/*
 * Gson model of big-team order statistics, mapping snake_case JSON keys onto properties that stay
 * null when a key is missing.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class StatsBigTeamData(
    @SerializedName("total_order_count") val totalOrderCount: Int? = null,
    @SerializedName("amount_submit") val amountSubmit: Double? = null,
    @SerializedName("valid_order_count") val validOrderCount: Int? = null,
    @SerializedName("valid_amount") val validAmount: Double? = null
)
