package cn.cynetro.tenyear.ui.order

import androidx.compose.runtime.Composable

/** 订单详情（含物流），按 orderId 或 orderNo 查询。 */
@Composable
fun OrderDetailRoute(
    orderId: Int?,
    orderNo: String?,
    onBack: () -> Unit,
    onDeleted: () -> Unit,
    onApplyAftersale: (Int) -> Unit,
    onOpenAftersaleDetail: (Int) -> Unit,
) {}
