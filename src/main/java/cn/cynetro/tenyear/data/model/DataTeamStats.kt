package cn.cynetro.tenyear.data.model

/* ---------------- 团队业绩汇总 ---------------- */
/**
 * 团队统计数据模型
 * @property orderCount 订单总数
 * @property payableBrandDiscount 应付品牌折扣
 * @property salesAmount 团队销售总额
 * @property priceDiff 总加价部分
 * @property submitAmount 提审总额
 */
data class DataTeamStats(
    val orderCount: Int? = null,
    val payableBrandDiscount: Double? = null,
    val salesAmount: Double? = null,
    val priceDiff: Double? = null,
    val submitAmount: Double? = null
)
