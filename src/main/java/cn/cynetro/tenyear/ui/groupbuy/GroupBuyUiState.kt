/*
 * An immutable snapshot of the group-buy screen: the event and its countdown, the selected tab,
 * the loaded goods with paging counters, loading flags and an error message. The view model
 * replaces it through copy.
 */
package cn.cynetro.tenyear.ui.groupbuy

import cn.cynetro.tenyear.data.model.GroupBuyEventData
import cn.cynetro.tenyear.data.model.GroupBuyGoodsItem

data class GroupBuyUiState(
    val event: GroupBuyEventData? = null,
    val remainSeconds: Int = 0,
    val selectedTab: GroupBuyTab = GroupBuyTab.NEW,
    val items: List<GroupBuyGoodsItem> = emptyList(),
    val page: Int = 1,
    val total: Int = 0,
    val hasMore: Boolean = false,
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val reportingRelId: Int? = null,
    val errorMessage: String? = null,
)
