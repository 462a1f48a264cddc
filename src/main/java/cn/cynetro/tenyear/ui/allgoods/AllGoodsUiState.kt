/*
 * Holds one immutable snapshot of the all-goods screen: the layout mode, banners, categories, the
 * selected category, loaded items with paging counters, separate initial and load-more flags, and
 * an optional error.
 */
package cn.cynetro.tenyear.ui.allgoods

import cn.cynetro.tenyear.data.model.BannerItem
import cn.cynetro.tenyear.data.model.GoodsCategoryItem
import cn.cynetro.tenyear.data.model.GoodsListItem

data class AllGoodsUiState(
    val layoutMode: AllGoodsLayoutMode = AllGoodsLayoutMode.SIDEBAR_LIST,
    val banners: List<BannerItem> = emptyList(),
    val categories: List<GoodsCategoryItem> = emptyList(),
    val selectedCategoryId: Int? = null,
    val items: List<GoodsListItem> = emptyList(),
    val page: Int = 1,
    val total: Int = 0,
    val hasMore: Boolean = false,
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val errorMessage: String? = null,
)
