/*
 * One reported SKU line, where skuId is required and qty defaults to 1.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class OrderReportItem(
    @SerializedName("goods_id") val goodsId: Int? = null,
    @SerializedName("sku_id") val skuId: Int,
    val qty: Int = 1,
)
