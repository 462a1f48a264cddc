/*
 * Draws one rank row inside a lazy list, followed by a thin divider inset 16dp on each side.
 */
package cn.cynetro.tenyear.ui.data

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.cynetro.tenyear.data.model.WholesaleRankItem

@Composable
fun LazyItemScope.SelfRankListItem(items: List<WholesaleRankItem>, index: Int) {
    val item = items[index]
    // An item without its own rank falls back to its 1-based position, so index 0 shows rank 1.
    SelfRankItemRow(item, item.rank ?: (index + 1))
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 16.dp),
        thickness = 0.5.dp,
        color = LineColor,
    )
}
