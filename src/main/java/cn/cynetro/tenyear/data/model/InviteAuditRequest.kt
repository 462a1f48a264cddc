package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 邀请审核请求
 */
data class InviteAuditRequest(
    @SerializedName("log_id") val logId: Long,
    val action: String,
    val remark: String = ""
)
