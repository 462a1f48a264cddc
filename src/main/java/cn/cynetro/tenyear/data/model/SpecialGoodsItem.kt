package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 专区下的商品信息
 */
data class SpecialGoodsItem(
    @SerializedName("rel_id")
    val relId: Int? = null,
    @SerializedName("goods_id")
    val goodsId: Int? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val cover: String? = null,
    val images: List<String>? = null,
    val tags: String? = null,
    @SerializedName("remain_seconds")
    val remainSeconds: Int? = null,
    val sku: GroupBuySku? = null
)
