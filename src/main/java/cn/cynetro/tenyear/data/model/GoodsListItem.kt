/*
 * Holds one goods entry on a list page; unlike the detail model it has no content, image lists or
 * sku_list, and adds remain_seconds.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class GoodsListItem(
    @SerializedName("goods_id") val goodsId: Int? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val cover: String? = null,
    val images: List<String>? = null,
    val tags: String? = null,
    @SerializedName("category_id") val categoryId: Int? = null,
    val sku: GroupBuySku? = null,
    @SerializedName("remain_seconds") val remainSeconds: Int? = null
)
