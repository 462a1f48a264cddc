/*
 * Holds one group-buy event day as Gson parses it, with its date, time window, server clock,
 * remaining seconds and neighbouring dates.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * Dates and times stay as unparsed strings, and every field defaults to null when its key is
 * absent.
 */
data class GroupBuyEventData(
    val id: Int? = null,
    val title: String? = null,
    @SerializedName("event_date") val eventDate: String? = null,
    val weekday: String? = null,
    @SerializedName("start_time") val startTime: String? = null,
    @SerializedName("end_time") val endTime: String? = null,
    @SerializedName("server_now") val serverNow: String? = null,
    @SerializedName("remain_seconds") val remainSeconds: Int? = null,
    @SerializedName("prev_date") val prevDate: String? = null,
    @SerializedName("next_date") val nextDate: String? = null
)
