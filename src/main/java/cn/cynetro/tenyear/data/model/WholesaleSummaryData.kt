/*
 * Groups a user, a period and an amounts-and-discounts summary block for wholesale statistics;
 * each defaults to null.
 */
package cn.cynetro.tenyear.data.model

data class WholesaleSummaryData(
    val user: WholesaleUserBrief? = null,
    val period: StatsPeriod? = null,
    val summary: WholesaleSummaryBlock? = null,
)
