package cn.cynetro.tenyear.ui.order

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import cn.cynetro.tenyear.data.model.OrderListItem

/** 订单页次要文字字号（重试按钮等）。 */
internal val OrderFontSecondary = 13.sp

/** 订单 tab：全部/待截单/待发货/已发货/已完成，筛选、导出与导出任务。 */
@Composable
fun OrderRoute(
    orderDeleted: Long,
    onTabSelected: (String) -> Unit,
    onOrderDetail: (Int?, String?) -> Unit,
    onAftersaleApply: (Int) -> Unit,
    onAftersaleDetail: (Int) -> Unit,
    onAddressEdit: (Int?, String?, String, String, String, String, String, String) -> Unit,
    onReportEdit: (Int, String) -> Unit,
) {}

/** 订单列表中的一张订单卡片。 */
@Composable
internal fun MineOrderCard(
    order: OrderListItem,
    onOpenDetail: () -> Unit,
    onCopyOrderNo: () -> Unit,
    onViewLogistics: () -> Unit,
    onViewAftersale: () -> Unit,
    onApplyAftersale: () -> Unit,
    onEditAddress: () -> Unit,
    onEditReport: () -> Unit,
    onShareOrder: () -> Unit,
    onDeleteOrder: () -> Unit,
) {}
