/*
 * Gson model of direct sales statistics (order count, sales amount, brand discount receivable,
 * price difference), each null when absent from the JSON.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class StatsDirectData(
    @SerializedName("order_count") val orderCount: Int? = null,
    @SerializedName("brand_discount_receivable") val brandDiscountReceivable: Double? = null,
    @SerializedName("sales_amount") val salesAmount: Double? = null,
    @SerializedName("price_diff") val priceDiff: Double? = null
)
