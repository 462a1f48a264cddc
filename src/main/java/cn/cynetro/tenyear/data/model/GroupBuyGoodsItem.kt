/*
 * Holds one group-buy goods entry as Gson parses it, with display text, images, tab grouping and
 * an optional nested GroupBuySku.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * Images arrive as a list, while tags is a single string.
 */
data class GroupBuyGoodsItem(
    @SerializedName("rel_id") val relId: Int? = null,
    @SerializedName("goods_id") val goodsId: Int? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val slogan: String? = null,
    val cover: String? = null,
    val images: List<String>? = null,
    val tags: String? = null,
    @SerializedName("tab_type") val tabType: Int? = null,
    @SerializedName("tab_label") val tabLabel: String? = null,
    val sku: GroupBuySku? = null
)
