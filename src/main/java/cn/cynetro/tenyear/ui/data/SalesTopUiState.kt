/*
 * Holds one immutable snapshot of the sales top-list screen: the date, the level filter and its
 * options, the podium, the ranked lists, the viewer's own rank, loading and error state, and
 * whether the level sheet is open.
 */
package cn.cynetro.tenyear.ui.data

import cn.cynetro.tenyear.data.model.WholesaleLevelOption
import cn.cynetro.tenyear.data.model.WholesalePodiumItem
import cn.cynetro.tenyear.data.model.WholesaleRankItem
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * The defaults describe a fresh screen: the date is computed as today in yyyy-MM-dd each time an
 * instance is built, an empty level code is paired with the all-levels label, and the viewer's
 * rank, avatar, sales and badge stay null until known.
 */
data class SalesTopUiState(
    val loading: Boolean = false,
    val date: String = LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE),
    val levelOptions: List<WholesaleLevelOption> = emptyList(),
    val selectedLevelCode: String = "",
    val selectedLevelLabel: String = "所有级别",
    val podium: List<WholesalePodiumItem> = emptyList(),
    val items: List<WholesaleRankItem> = emptyList(),
    val rankedItems: List<WholesaleRankItem> = emptyList(),
    val myRank: Int? = null,
    val myNickname: String = "",
    val myAvatar: String? = null,
    val mySalesAmount: Double? = null,
    val myLevelBadge: String? = null,
    // 级别筛选弹层
    val showLevelSheet: Boolean = false,
    val errorMessage: String? = null,
)
