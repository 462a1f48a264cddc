/*
 * Holds the special screen's immutable state: the detail, the countdown, the paged goods list with
 * its paging counters, the loading flags and an optional error message.
 */
package cn.cynetro.tenyear.ui.special

import cn.cynetro.tenyear.data.model.SpecialDetailData
import cn.cynetro.tenyear.data.model.SpecialGoodsItem

data class SpecialUiState(
    val specialId: Int = 0,
    val detail: SpecialDetailData? = null,
    val remainSeconds: Int = 0,
    val items: List<SpecialGoodsItem> = emptyList(),
    val page: Int = 1,
    val total: Int = 0,
    val hasMore: Boolean = false,
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val errorMessage: String? = null,
)
