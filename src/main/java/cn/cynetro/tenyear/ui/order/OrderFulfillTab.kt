/*
 * Pairs each tab label with a status code; ALL has a null status.
 */
package cn.cynetro.tenyear.ui.order

enum class OrderFulfillTab(val label: String, val status: Int?) {
    ALL("全部", null),
    PENDING_CUTOFF("待截单", 0),
    PENDING_SHIP("待发货", 1),
    SHIPPED("已发货", 2),
    COMPLETED("已完成", 3),
}
