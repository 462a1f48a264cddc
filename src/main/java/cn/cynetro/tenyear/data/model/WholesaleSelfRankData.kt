/*
 * One user's wholesale ranking: the user, a period, an integer total and ranked items, all
 * defaulting to null.
 */
package cn.cynetro.tenyear.data.model

data class WholesaleSelfRankData(
    val user: WholesaleUserBrief? = null,
    val period: StatsPeriod? = null,
    val total: Int? = null,
    val items: List<WholesaleRankItem>? = null,
)
