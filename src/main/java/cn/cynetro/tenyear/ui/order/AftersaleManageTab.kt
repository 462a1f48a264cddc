/*
 * Defines the after-sale tabs, each pairing a display label with an API value.
 */
package cn.cynetro.tenyear.ui.order

enum class AftersaleManageTab(
    val label: String,
    val apiValue: String,
) {
    INITIATED("已发起", "initiated"),
    PROCESSING("进行中", "processing"),
    DONE("已完成", "done"),
    ALL("全部", "all"),
}
