package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 团队统计数据
 */
data class StatsTeamData(
    /**
     * 订单数量
     */
    @SerializedName("order_count")
    val orderCount: Int? = null,
    
    /**
     * 品牌优惠应付
     */
    @SerializedName("brand_discount_payable")
    val brandDiscountPayable: Double? = null,
    
    /**
     * 品牌优惠
     */
    @SerializedName("brand_discount")
    val brandDiscount: Double? = null,
    
    /**
     * 销售额
     */
    @SerializedName("sales_amount")
    val salesAmount: Double? = null,
    
    /**
     * 差价
     */
    @SerializedName("price_diff")
    val priceDiff: Double? = null,
    
    /**
     * 交款金额
     */
    @SerializedName("amount_submit")
    val amountSubmit: Double? = null
)
