/*
 * Holds the full stat list and draws the entry at a given lazy-list index, so one instance can
 * serve every row.
 */
package cn.cynetro.tenyear.ui.data

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import cn.cynetro.tenyear.data.model.WholesaleProductStatItem

/** Emits one product-stat row followed by a divider. */
internal class ProductStatsItemContent(
    private val items: List<WholesaleProductStatItem>
) {
    @Composable
    fun Content(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must be below items.size, or this lookup throws.
        val item = items[index]
        ProductStatRow(item)
        HorizontalDivider(
            thickness = 0.5.dp,
            color = LineColor
        )
    }
}
