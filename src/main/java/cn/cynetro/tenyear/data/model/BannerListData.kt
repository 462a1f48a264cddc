/*
 * Wraps a nullable list of banner entries read from the items key.
 */
package cn.cynetro.tenyear.data.model

data class BannerListData(
    val items: List<BannerItem>? = null
)
