package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 专场详情
 */
data class SpecialDetailData(
    val id: Int? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val cover: String? = null,
    @SerializedName("start_time")
    val startTime: String? = null,
    @SerializedName("end_time")
    val endTime: String? = null,
    @SerializedName("server_now")
    val serverNow: String? = null,
    @SerializedName("remain_seconds")
    val remainSeconds: Int? = null
)
