package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/** 批发统计可切换账号。 */
data class WholesaleSwitchItem(
    @SerializedName("user_id") val userId: Int? = null,
    val nickname: String? = null,
    @SerializedName("invite_code") val inviteCode: String? = null,
    val avatar: String? = null,
    @SerializedName("agent_level_name") val agentLevelName: String? = null,
    @SerializedName("is_self") val isSelf: Boolean? = null,
)
