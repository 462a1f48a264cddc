/*
 * Two refund confirmation tabs, each pairing a display label with an apiValue string.
 */
package cn.cynetro.tenyear.ui.order

enum class RefundConfirmTab(val label: String, val apiValue: String) {
    PENDING(label = "待确认", apiValue = "pending"),
    CONFIRMED(label = "已确认", apiValue = "confirmed")
}
