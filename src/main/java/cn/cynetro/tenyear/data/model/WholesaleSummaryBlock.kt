package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 批发统计：金额与品牌优惠
 */
data class WholesaleSummaryBlock(
    @SerializedName("sales_amount") val salesAmount: Double? = null,
    @SerializedName("amount_submit") val amountSubmit: Double? = null,
    @SerializedName("effective_amount") val effectiveAmount: Double? = null,
    @SerializedName("total_order_count") val totalOrderCount: Int? = null,
    @SerializedName("brand_discount_qty") val brandDiscountQty: Int? = null,
    @SerializedName("price_diff") val priceDiff: Double? = null,
    @SerializedName("brand_discount") val brandDiscount: Double? = null,
)
