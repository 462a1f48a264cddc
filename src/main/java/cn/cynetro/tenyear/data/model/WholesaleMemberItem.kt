/*
 * Describes one wholesale member as Gson reads it from JSON, mapping snake_case keys such as
 * user_id and agent_level_code to camelCase properties; absent keys stay null.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class WholesaleMemberItem(
    @SerializedName("user_id") val userId: Int? = null,
    val nickname: String? = null,
    val mobile: String? = null,
    @SerializedName("invite_code") val inviteCode: String? = null,
    val avatar: String? = null,
    @SerializedName("agent_level_code") val agentLevelCode: String? = null,
    @SerializedName("agent_level_name") val agentLevelName: String? = null,
    @SerializedName("level_badge") val levelBadge: String? = null
)
