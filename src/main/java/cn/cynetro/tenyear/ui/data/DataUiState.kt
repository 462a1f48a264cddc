/*
 * Immutable snapshot of the data page's state, defaulting to a non-loading screen with amounts
 * visible and zeroed figures.
 */
package cn.cynetro.tenyear.ui.data

import cn.cynetro.tenyear.data.model.DataLargeTeamStats
import cn.cynetro.tenyear.data.model.DataSelfSales
import cn.cynetro.tenyear.data.model.DataTeamStats
import cn.cynetro.tenyear.data.model.StatsPeriod

/**
 * The defaults are an empty selectedPeriodKey and a null errorMessage, before any period or error
 * is set.
 */
data class DataUiState(
    val loading: Boolean = false,
    val amountVisible: Boolean = true,
    val netIncome: Double = 0.0,
    val selfSales: DataSelfSales = DataSelfSales(),
    val teamData: DataTeamStats = DataTeamStats(),
    val largeTeamData: DataLargeTeamStats = DataLargeTeamStats(),
    val periods: List<StatsPeriod> = emptyList(),
    val selectedPeriodKey: String = "",
    val errorMessage: String? = null,
)
