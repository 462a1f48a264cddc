/*
 * Gson model that groups net profit with the direct, team and big-team statistic blocks, plus one
 * period and a list of periods.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class StatsOverviewData(
    val period: StatsPeriod? = null,
    val periods: List<StatsPeriod>? = null,
    @SerializedName("net_profit") val netProfit: Double? = null,
    val direct: StatsDirectData? = null,
    val team: StatsTeamData? = null,
    @SerializedName("big_team") val bigTeam: StatsBigTeamData? = null
)
