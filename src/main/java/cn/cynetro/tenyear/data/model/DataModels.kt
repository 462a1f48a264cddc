/*
 * Extension functions flatten a StatsOverviewData into three summary models by reading its direct,
 * team and bigTeam sections. Each call is independent, and when a section is null the returned
 * model has every field set to null.
 */
package cn.cynetro.tenyear.data.model

/**
 * 统计数据汇总工具方法
 *
 * 这些方法将原始的统计数据转换为简化的模型。
 */

/**
 * 将统计概览数据转换为简化的自营销售模型
 * @return 包含自营销售关键指标的数据对象
 */
fun StatsOverviewData.toSelfSales(): DataSelfSales {
    return DataSelfSales(
        orderCount = direct?.orderCount,
        expectedBrandDiscount = direct?.brandDiscountReceivable,
        salesAmount = direct?.salesAmount,
        priceDiff = direct?.priceDiff
    )
}

/**
 * 将统计概览数据转换为简化的团队统计模型
 * @return 包含团队统计关键指标的数据对象
 */
fun StatsOverviewData.toTeamStats(): DataTeamStats {
    // The payable discount uses brandDiscountPayable and falls back to brandDiscount only when
    // brandDiscountPayable is null.
    return DataTeamStats(
        orderCount = team?.orderCount,
        payableBrandDiscount = team?.brandDiscountPayable ?: team?.brandDiscount,
        salesAmount = team?.salesAmount,
        priceDiff = team?.priceDiff,
        submitAmount = team?.amountSubmit
    )
}

/**
 * 将统计概览数据转换为简化的大团队统计模型
 * @return 包含大团队统计关键指标的数据对象
 */
fun StatsOverviewData.toLargeTeamStats(): DataLargeTeamStats {
    // These arguments are positional, so their order must match the DataLargeTeamStats
    // constructor's parameter order.
    return DataLargeTeamStats(
        bigTeam?.totalOrderCount,
        bigTeam?.amountSubmit,
        bigTeam?.validOrderCount,
        bigTeam?.validAmount
    )
}
