package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 团购 SKU
 */
data class GroupBuySku(
    @SerializedName("sku_id") val skuId: Int? = null,
    @SerializedName("spec_name") val specName: String? = null,
    val image: String? = null,
    @SerializedName("group_buy_price") val groupBuyPrice: Double? = null,
    @SerializedName("submit_price") val submitPrice: Double? = null,
    @SerializedName("price_diff") val priceDiff: Double? = null,
    @SerializedName("brand_discount") val brandDiscount: Double? = null,
    val stock: Int? = null,
    @SerializedName("stock_text") val stockText: String? = null,
    @SerializedName("spec_attrs") val specAttrs: Map<String, String>? = null
)
