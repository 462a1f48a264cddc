/*
 * Gives a null content type for every index; the list read still throws when the index is out of
 * range.
 */
package cn.cynetro.tenyear.ui.address

import cn.cynetro.tenyear.data.model.AreaItem

private class RegionColumnItemType(
    private val items: List<AreaItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
