/*
 * The two goods tabs; type is sent as tabType when goods are loaded.
 */
package cn.cynetro.tenyear.ui.groupbuy

enum class GroupBuyTab(
    val type: Int,
    val label: String,
) {
    NEW(1, "新品首发"),
    HOT(2, "爆款加开"),
}
