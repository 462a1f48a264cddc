/*
 * Immutable state for a paged, status-filtered list of invitees, plus the invitee being audited
 * with its remark and progress flag.
 */
package cn.cynetro.tenyear.ui.invite

import cn.cynetro.tenyear.data.model.InviteeInfo

/**
 * Defaults give an idle, unfiltered first page of up to twenty items with no audit target.
 */
data class InviteConfirmUiState(
    val loading: Boolean = false,
    val items: List<InviteeInfo> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val pageSize: Int = 20,
    val statusFilter: InviteAuditStatusFilter = InviteAuditStatusFilter.ALL,
    val errorMessage: String? = null,
    val auditTarget: InviteeInfo? = null,
    val auditRemark: String = "",
    val auditing: Boolean = false
)
