/*
 * Holds one podium entry parsed by Gson; SerializedName maps the snake_case JSON keys onto the
 * camelCase properties.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so a key absent from the JSON leaves its property
 * null.
 */
data class WholesalePodiumItem(
    val rank: Int? = null,
    @SerializedName("user_id") val userId: Int? = null,
    val nickname: String? = null,
    val avatar: String? = null,
    @SerializedName("invite_code") val inviteCode: String? = null,
    @SerializedName("sales_amount") val salesAmount: Double? = null,
    @SerializedName("is_vacant") val isVacant: Boolean? = null
)
