/*
 * Draws one row of a region picker column as a centred, single-line clickable label, and
 * highlights the row whose index equals selectedIndex.
 */
package cn.cynetro.tenyear.ui.address

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.cynetro.tenyear.data.model.AreaItem

private class RegionColumnItemContent(
    private val items: List<AreaItem>,
    private val selectedIndex: Int,
    private val onSelect: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be inside items or this lookup throws; a null name shows as blank text.
        val item = items[index]
        // Only the row at selectedIndex is styled as selected: selectedIndex 2 highlights just the
        // third row, and an index outside the list highlights none.
        val selected = index == selectedIndex
        Text(
            text = item.name.orEmpty(),
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onSelect(index) }
                .padding(vertical = 14.dp),
            color = if (selected) TitleText else Placeholder,
            fontSize = if (selected) 16.sp else 15.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
