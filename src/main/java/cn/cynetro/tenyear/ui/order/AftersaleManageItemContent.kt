/*
 * Draws one after-sale row of a lazy list by index, handing the item and a remembered click
 * callback to AftersaleManageCard.
 */
package cn.cynetro.tenyear.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cn.cynetro.tenyear.data.model.AftersaleListItem

class AftersaleManageItemContent(
    private val items: List<AftersaleListItem>,
    private val onItemClick: (AftersaleListItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val item = items[index]
        // Click handler is rebuilt only when the callback or the item changes.
        val onClick = remember(onItemClick, item) { { onItemClick(item) } }
        AftersaleManageCard(item, onClick)
    }
}
