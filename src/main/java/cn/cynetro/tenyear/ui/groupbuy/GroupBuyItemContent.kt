/*
 * Draws the grid cell at a given index as a GroupBuyProductCard and binds the card's report and
 * click callbacks to that item. The card shows as reporting when the item's relId equals the
 * state's reportingRelId. The index must lie within items.
 */
package cn.cynetro.tenyear.ui.groupbuy

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import cn.cynetro.tenyear.data.model.GroupBuyGoodsItem

private class GroupBuyItemContent(
    private val items: List<GroupBuyGoodsItem>,
    private val state: GroupBuyUiState,
    private val onReportOrder: (GroupBuyGoodsItem) -> Unit,
    private val onGoodsClick: (GroupBuyGoodsItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        GroupBuyProductCard(
            item = item,
            reporting = state.reportingRelId == item.relId,
            onReportOrder = { onReportOrder(item) },
            onClick = { onGoodsClick(item) },
        )
    }
}
