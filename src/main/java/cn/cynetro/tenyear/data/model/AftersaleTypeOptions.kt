/*
 * Fixed list of aftersale type codes 1 to 5, each paired with its display label, kept in that
 * order.
 */
package cn.cynetro.tenyear.data.model

object AftersaleTypeOptions {
    data class Option(val type: Int, val label: String)
    val all = listOf(
        Option(1, "仅退款"),
        Option(2, "退货退款"),
        Option(3, "补发"),
        Option(4, "补偿"),
        Option(5, "维修换货")
    )
}
