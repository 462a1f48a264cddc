/*
 * Wraps the goods category list; items stays null when the JSON lacks it.
 */
package cn.cynetro.tenyear.data.model

data class GoodsCategoryListData(
    val items: List<GoodsCategoryItem>? = null
)
