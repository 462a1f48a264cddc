/*
 * Deregistration status read with Gson, where the SerializedName annotations bind snake_case JSON
 * keys; the defaults are not pending, zero remaining days and hours, and cooldownDays of 7.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class DeregisterStatusData(
    val pending: Boolean = false,
    @SerializedName("apply_at") val applyAt: String? = null,
    @SerializedName("effective_at") val effectiveAt: String? = null,
    @SerializedName("remain_days") val remainDays: Int = 0,
    @SerializedName("remain_hours") val remainHours: Int = 0,
    @SerializedName("cooldown_days") val cooldownDays: Int = 7
)
