package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable; resolvedUserId() returns null only when both user_id and id are absent.
 */
data class WholesaleUserBrief(
    val id: Int? = null,
    @SerializedName("user_id")
    val userId: Int? = null,
    val nickname: String? = null,
    @SerializedName("invite_code")
    val inviteCode: String? = null,
    val avatar: String? = null,
    @SerializedName("agent_level_name")
    val agentLevelName: String? = null,
    @SerializedName("is_self")
    val isSelf: Boolean? = null
) {
    // Prefers user_id and falls back to id when it is absent.
    fun resolvedUserId(): Int? = userId ?: id
}
