package cn.cynetro.tenyear.ui.search

/**
 * Returns null for every item, whatever its type or value.
 */
private object GoodsSearchNullItemLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
