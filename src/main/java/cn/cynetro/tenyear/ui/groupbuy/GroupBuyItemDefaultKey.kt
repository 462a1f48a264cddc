/*
 * A key function that ignores its item and always returns null.
 */
package cn.cynetro.tenyear.ui.groupbuy

private object GroupBuyItemDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
