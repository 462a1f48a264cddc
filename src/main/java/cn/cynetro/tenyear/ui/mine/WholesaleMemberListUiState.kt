/*
 * Holds the paged list screen's state: loading flags, accumulated items, last loaded page, server
 * total and any error.
 */
package cn.cynetro.tenyear.ui.mine

import cn.cynetro.tenyear.data.model.WholesaleMemberItem

data class WholesaleMemberListUiState(
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val items: List<WholesaleMemberItem> = emptyList(),
    val page: Int = 1,
    val total: Int = 0,
    val hasMore: Boolean = false,
    val errorMessage: String? = null,
)
