/*
 * Renders the goods entry at a list index as a PickerGoodsCard, and a tap passes that same entry
 * to onPick.
 */
package cn.cynetro.tenyear.ui.report

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cn.cynetro.tenyear.data.model.GoodsListItem

internal class GoodsPickerItem(
    private val items: List<GoodsListItem>,
    private val onPick: (GoodsListItem) -> Unit,
) {
    @Composable
    fun Content(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items.
        val item = items[index]
        PickerGoodsCard(goods = item, onClick = { onPick(item) })
    }
}
