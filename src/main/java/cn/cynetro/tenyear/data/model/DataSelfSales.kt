package cn.cynetro.tenyear.data.model

/* ---------------- 自营销售汇总 ---------------- */
/**
 * 自营销售数据模型
 * @property orderCount 订单数量
 * @property expectedBrandDiscount 预计品牌折扣
 * @property salesAmount 销售金额
 * @property priceDiff 加价部分
 */
data class DataSelfSales(
    val orderCount: Int? = null,
    val expectedBrandDiscount: Double? = null,
    val salesAmount: Double? = null,
    val priceDiff: Double? = null
)
