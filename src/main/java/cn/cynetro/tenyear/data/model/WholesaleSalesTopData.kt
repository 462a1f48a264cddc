/*
 * Top wholesale sales data: a period, podium entries and ranked items, each defaulting to null.
 */
package cn.cynetro.tenyear.data.model

data class WholesaleSalesTopData(
    val period: StatsPeriod? = null,
    val podium: List<WholesalePodiumItem>? = null,
    val items: List<WholesaleRankItem>? = null,
)
