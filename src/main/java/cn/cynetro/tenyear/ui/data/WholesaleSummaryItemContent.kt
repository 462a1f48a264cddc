/*
 * Draws one entry of a lazy wholesale detail list: calling an instance with an index shows that
 * item's DetailRow, then a half-dp divider line.
 */
package cn.cynetro.tenyear.ui.data

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import cn.cynetro.tenyear.data.model.WholesaleDetailItem

internal class WholesaleSummaryItemContent(
    private val items: List<WholesaleDetailItem>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val item = items[index]
        DetailRow(item = item)
        HorizontalDivider(thickness = 0.5.dp, color = LineColor)
    }
}
