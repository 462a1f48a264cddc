/*
 * Turns a grid index into a goods card whose click and order-report callbacks are bound to that
 * item, for use as a lazy grid item body.
 */
package cn.cynetro.tenyear.ui.special

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import cn.cynetro.tenyear.data.model.SpecialGoodsItem

// Renders one goods card of the special's grid by its index.
class SpecialGoodsItemContent(
    private val items: List<SpecialGoodsItem>,
    private val onGoodsClick: (SpecialGoodsItem) -> Unit,
    private val onReportOrder: (SpecialGoodsItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, itemIndex: Int) {
        // itemIndex must lie within items, or the list access throws.
        val item = items[itemIndex]
        SpecialGoodsCard(
            item,
            { onGoodsClick(item) },
            { onReportOrder(item) },
        )
    }
}
