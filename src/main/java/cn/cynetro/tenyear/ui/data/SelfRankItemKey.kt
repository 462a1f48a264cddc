/*
 * Adapts a key function of index and item into an index-only lookup by reading that item from the
 * list.
 */
package cn.cynetro.tenyear.ui.data

import cn.cynetro.tenyear.data.model.WholesaleRankItem

internal class SelfRankItemKey(
    private val key: (Int, WholesaleRankItem) -> Any,
    private val items: List<WholesaleRankItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
