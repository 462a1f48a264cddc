package cn.cynetro.tenyear.ui.order

/** 订单日期快捷选项 */
enum class OrderDateQuick(val label: String) {
    /** 今天 */
    TODAY("当天"),

    /** 近7日 */
    LAST_7("近七日"),

    /** 本月 */
    THIS_MONTH("本月"),
}
