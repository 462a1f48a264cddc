/*
 * Wraps a nullable list of area records read from the items key.
 */
package cn.cynetro.tenyear.data.model

data class AreaListData(
    val items: List<AreaItem>? = null
)
