package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 订单里的商品快照（订单、售后、退款确认共用）。tags 为逗号分隔。
 */
data class OrderGoodsSnapshot(
    @SerializedName("goods_id") val goodsId: Int? = null,
    @SerializedName("sku_id") val skuId: Int? = null,
    val qty: Int? = null,
    val title: String? = null,
    val cover: String? = null,
    @SerializedName("spec_name") val specName: String? = null,
    val tags: String? = null
)
