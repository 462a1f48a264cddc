/*
 * Menu entries for the data page, each carrying its displayed title.
 */
package cn.cynetro.tenyear.ui.data

enum class DataMenuKey(val title: String) {
    WHOLESALE_SUMMARY("批发数据汇总"),
    PRODUCT_QUERY("产品数据查询"),
    SELF_SALES_RANK("自销龙虎榜"),
    SALES_RANK("销售排行榜"),
    TEAM_PERFORMANCE("团队业绩查询")
}
