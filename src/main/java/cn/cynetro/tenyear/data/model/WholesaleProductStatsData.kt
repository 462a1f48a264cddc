/*
 * Groups a user, a period, a total and per-goods items; no key is renamed, so JSON keys must match
 * the property names.
 */
package cn.cynetro.tenyear.data.model

data class WholesaleProductStatsData(
    val user: WholesaleUserBrief? = null,
    val period: StatsPeriod? = null,
    val total: Int? = null,
    val items: List<WholesaleProductStatItem>? = null
)
