/*
 * Maps a list index to the key that the key function gives for the goods item at that index.
 */
package cn.cynetro.tenyear.ui.report

import cn.cynetro.tenyear.data.model.GoodsListItem

internal class GoodsPickerKey(
    private val key: (GoodsListItem) -> Any,
    private val items: List<GoodsListItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
