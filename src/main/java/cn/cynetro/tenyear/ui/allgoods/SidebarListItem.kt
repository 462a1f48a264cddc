/*
 * Draws the goods item at an index as an AllGoodsListCard and passes two lambdas: one calls
 * onGoodsClick with that item, the other calls onReportOrder with that item.
 */
package cn.cynetro.tenyear.ui.allgoods

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cn.cynetro.tenyear.data.model.GoodsListItem

internal class SidebarListItem(
    private val items: List<GoodsListItem>,
    private val onGoodsClick: (GoodsListItem) -> Unit,
    private val onReportOrder: (GoodsListItem) -> Unit
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val item = items[index]
        AllGoodsListCard(
            item,
            { onGoodsClick(item) },
            { onReportOrder(item) }
        )
    }
}
