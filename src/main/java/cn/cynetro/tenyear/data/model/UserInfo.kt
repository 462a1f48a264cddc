/*
 * Holds the user profile that Gson fills from snake_case JSON keys; every field is nullable, and
 * displayLevelName turns the agent level into display text.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName
import java.util.Locale

data class UserInfo(
    @SerializedName("audit_status") val auditStatus: Int? = null,
    val avatar: String? = null,
    val id: Long? = null,
    @SerializedName("invite_code") val inviteCode: String? = null,
    val mobile: String? = null,
    val nickname: String? = null,
    @SerializedName("parent_id") val parentId: Long? = null,
    @SerializedName("role_type") val roleType: Int? = null,
    @SerializedName("agent_level_code") val agentLevelCode: String? = null,
    @SerializedName("agent_level_name") val agentLevelName: String? = null,
    val stats: UserStats? = null
) {
    fun displayLevelName(): String {
        // A non-blank level name sent by the server wins; otherwise the level code is mapped.
        agentLevelName?.takeIf { it.isNotBlank() }?.let { return it }
        // The code is trimmed and lowercased with Locale.ROOT, so " Big " matches "big"; an
        // unknown code is shown unchanged, and a null or blank one gives "--".
        return when (agentLevelCode?.trim()?.lowercase(Locale.ROOT)) {
            "branch" -> "分公司"
            "big" -> "大批发"
            "mid" -> "中批发"
            "small" -> "小批发"
            "agent" -> "代理"
            else -> agentLevelCode?.takeIf { it.isNotBlank() } ?: "--"
        }
    }
}
