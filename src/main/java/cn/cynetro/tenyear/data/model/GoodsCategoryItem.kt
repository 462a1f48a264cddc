/*
 * One goods category with id, name and icon, all nullable.
 */
package cn.cynetro.tenyear.data.model

data class GoodsCategoryItem(
    val id: Int? = null,
    val name: String? = null,
    val icon: String? = null
)
