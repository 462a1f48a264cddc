/*
 * Groups a wholesale user's brief, a stats period, a summary and details into one result whose
 * fields are all nullable.
 */
package cn.cynetro.tenyear.data.model

data class WholesaleTeamPerfData(
    val user: WholesaleUserBrief? = null,
    val period: StatsPeriod? = null,
    val summary: WholesaleSummaryBlock? = null,
    val details: WholesaleDetailsData? = null
)
