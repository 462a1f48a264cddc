/*
 * Pairs each review status filter with a query code and a label; ALL carries a null code.
 */
package cn.cynetro.tenyear.ui.invite

/** 邀请审核状态筛选：全部 / 待审 / 通过 / 拒绝 */
enum class InviteAuditStatusFilter(val queryValue: String?, val label: String) {
    ALL(null, "全部"),
    PENDING("1", "待审"),
    APPROVED("2", "通过"),
    REJECTED("3", "拒绝"),
}
