/*
 * Binds a goods item to a callback as a no-argument action that calls onGoodsClick with that item.
 */
package cn.cynetro.tenyear.ui.allgoods

import cn.cynetro.tenyear.data.model.GoodsListItem

private class TabGridGoodsClickAction(
    private val onGoodsClick: (GoodsListItem) -> Unit,
    private val item: GoodsListItem
) : () -> Unit {
    override fun invoke() {
        onGoodsClick(item)
    }
}
