/*
 * One-shot aftersale management screen events: show a toast, open a detail by id or number, or
 * open a file URL.
 */
package cn.cynetro.tenyear.ui.order

sealed interface AftersaleManageEvent {
    data class Toast(val message: String) : AftersaleManageEvent
    data class OpenDetail(val aftersaleId: Int?, val aftersaleNo: String?) : AftersaleManageEvent

    data class OpenFileUrl(val url: String) : AftersaleManageEvent
}
