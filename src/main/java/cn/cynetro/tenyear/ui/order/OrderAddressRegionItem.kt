/*
 * Renders one row of an area list as centered, single-line clickable text, styled by whether its
 * index equals the selected one. The list, selection and callback are fixed at construction, and
 * each call takes a row index from the lazy list. Tapping the row reports that index to onSelect
 * through a remembered OrderAddressRegionItemClick.
 */
package cn.cynetro.tenyear.ui.order

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.cynetro.tenyear.data.model.AreaItem

/**
 * 区域列表中的单个可点击选项；选中项加粗高亮。
 */
internal class OrderAddressRegionItem(
    private val items: List<AreaItem>,
    private val selectedIndex: Int,
    private val onSelect: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // Throws if index is outside items, so callers must pass indices taken from this same
        // list.
        val areaItem = items[index]
        // A selectedIndex such as -1 matches no row, which leaves every row in the unselected
        // style.
        val isSelected = index == selectedIndex
        // A null name renders as a blank row instead of failing.
        val name = areaItem.name.orEmpty()
        // The click object is remembered per onSelect and index, so the same instance is reused
        // across recompositions until either one changes.
        Text(
            text = name,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(onClick = remember(onSelect, index) { OrderAddressRegionItemClick(onSelect, index) })
                    .padding(vertical = 14.dp),
            color = if (isSelected) TitleText else Placeholder,
            fontSize = if (isSelected) 16.sp else 15.sp,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
        )
    }
}
