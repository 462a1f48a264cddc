/*
 * Holds order figures for one goods entry parsed by Gson; only goods_id and order_count are
 * renamed, and the other keys must match the property names.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class WholesaleProductStatItem(
    @SerializedName("goods_id") val goodsId: Int? = null,
    val title: String? = null,
    val cover: String? = null,
    @SerializedName("order_count") val orderCount: Int? = null,
    val amount: Double? = null,
    val freight: Double? = null
)
