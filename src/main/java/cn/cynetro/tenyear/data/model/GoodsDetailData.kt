/*
 * Holds one goods item's detail page as parsed by Gson, with snake_case JSON keys mapped to Kotlin
 * names; every field is nullable, so readers must handle missing keys.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class GoodsDetailData(
    @SerializedName("goods_id") val goodsId: Int? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val cover: String? = null,
    val images: List<String>? = null,
    @SerializedName("image") val detailImages: List<String>? = null, // Detail page images
    @SerializedName("aftersale_images") val aftersaleImages: List<String>? = null, // After-sale images
    val tags: String? = null,
    val content: String? = null,
    @SerializedName("category_id") val categoryId: Int? = null,
    val sku: GroupBuySku? = null,
    @SerializedName("sku_list") val skuList: List<GroupBuySku>? = null
)
