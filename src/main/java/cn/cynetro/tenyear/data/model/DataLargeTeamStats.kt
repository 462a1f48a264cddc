/*
 * Team order totals: overall and valid order counts, each with its amount, all nullable.
 */
package cn.cynetro.tenyear.data.model

data class DataLargeTeamStats(
    val totalOrderCount: Int? = null,
    val submitAmount: Double? = null,
    val validOrderCount: Int? = null,
    val validAmount: Double? = null
)
