package cn.cynetro.tenyear.data.model

/**
 * 邀请审核记录列表响应 data
 */
data class InviteAuditListData(
    val list: List<InviteeInfo>? = null,
    val total: Int? = null
)
