package cn.cynetro.tenyear.ui.data

import cn.cynetro.tenyear.data.model.WholesaleSwitchItem

internal class SelfRankSwitchContentType(private val items: List<WholesaleSwitchItem>) : (Int) -> Any? {
    // All rows share the same (null) content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        items[index]
        // A null type for every row lets any row reuse another's composition.
        return null
    }
}
