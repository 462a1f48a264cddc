/*
 * Carries the wholesale and invite counters nested inside UserInfo, each defaulting to zero, and
 * exposes them again through the derived directCount, teamCount and inviteCount getters.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class UserStats(
    @SerializedName("direct_wholesale")
    val directWholesale: Int = 0,
    @SerializedName("team_wholesale")
    val teamWholesale: Int = 0,
    @SerializedName("invite_pending")
    val invitePending: Int = 0
){
    /**
     * 直接用户 = 直属批发商数量
     */
    val directCount: Int get() = directWholesale

    /**
     * 团队用户 = 团队批发商数量
     */
    val teamCount: Int get() = teamWholesale

    /**
     * 邀请数 = 待处理邀请数（pending）
     */
    val inviteCount: Int get() = invitePending
}
