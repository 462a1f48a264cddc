/*
 * Immutable state of the search screen. As a data class it is updated with copy. The defaults give
 * page 1, no items, no history, total 0 and a null errorMessage.
 */
package cn.cynetro.tenyear.ui.search

import cn.cynetro.tenyear.data.model.GoodsListItem

data class GoodsSearchUiState(
    val keyword: String = "",
    val searchHistory: List<String> = emptyList(),
    val items: List<GoodsListItem> = emptyList(),
    val page: Int = 1,
    val total: Int = 0,
    val hasMore: Boolean = false,
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val searched: Boolean = false,
    val errorMessage: String? = null,
)
