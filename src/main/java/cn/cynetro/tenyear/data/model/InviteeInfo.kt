/*
 * Holds one invitee record whose JSON may carry the same fact under several keys; each display
 * helper returns the first usable key in a fixed order.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class InviteeInfo(
    val id: Long? = null,
    @SerializedName("log_id") val logId: Long? = null,
    @SerializedName("invite_id") val inviteId: Long? = null,
    @SerializedName("invitee_id") val inviteeId: Long? = null,
    val avatar: String? = null,
    val nickname: String? = null,
    @SerializedName("inviter_nickname") val inviterNickname: String? = null,
    @SerializedName("invitee_nickname") val inviteeNickname: String? = null,
    val mobile: String? = null,
    @SerializedName("invitee_mobile") val inviteeMobile: String? = null,
    @SerializedName("invite_code") val inviteCode: String? = null,
    val status: Int? = null,
    @SerializedName("audit_status") val auditStatus: Int? = null,
    @SerializedName("parent_id") val parentId: Long? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("create_time") val createTime: String? = null,
    val createtime: String? = null,
    @SerializedName("confirm_time") val confirmTime: String? = null,
    @SerializedName("expire_time") val expireTime: String? = null
) {
    /**
     * Blank nicknames count as missing and fall through to a fixed placeholder, so the result is
     * never null.
     */
    fun displayName(): String {
        return inviteeNickname?.takeIf { it.isNotBlank() }
            ?: nickname?.takeIf { it.isNotBlank() }
            ?: "未设置昵称"
    }

    /**
     * The mobile fallback has no blank check, so the result is an empty string when both fields
     * are absent.
     */
    fun displayMobile(): String {
        return inviteeMobile?.takeIf { it.isNotBlank() }
            ?: mobile.orEmpty()
    }

    /**
     * Only null falls through, so a status of 0 still wins over auditStatus.
     */
    fun displayStatus(): Int? {
        return status ?: auditStatus
    }

    /**
     * Returns null only when all four time fields are null or blank.
     */
    fun displayTime(): String? {
        return createdAt?.takeIf { it.isNotBlank() }
            ?: createTime?.takeIf { it.isNotBlank() }
            ?: createtime?.takeIf { it.isNotBlank() }
            ?: confirmTime?.takeIf { it.isNotBlank() }
    }

    /**
     * For example, a null logId with id 7 gives 7, and inviteId is not consulted.
     */
    fun auditLogId(): Long? = logId ?: id ?: inviteId
}
