/*
 * Draws one entry of the detail list by index: the detail row for that item, then a thin divider
 * beneath it.
 */
package cn.cynetro.tenyear.ui.data

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import cn.cynetro.tenyear.data.model.WholesaleDetailItem

/** 明细列表的单项内容：明细行加一条分隔线。 */
class TeamPerfScreenItemContent(
    private val items: List<WholesaleDetailItem>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        TeamPerfDetailRow(item)
        // The 0.5 dp divider follows every row, the last one included, so the list always ends
        // with a line.
        HorizontalDivider(thickness = 0.5.dp, color = LineColor)
    }
}
