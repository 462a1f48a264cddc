package cn.cynetro.tenyear.ui.order

import androidx.compose.runtime.Composable
import cn.cynetro.tenyear.data.model.AftersaleListItem

/** 售后管理：已发起/进行中/已完成/全部，筛选与导出。 */
@Composable
fun AftersaleManageRoute(
    onBack: () -> Unit,
    onOpenDetail: (Int?, String?) -> Unit,
) {}

/** 售后管理列表中的一张售后卡片。 */
@Composable
internal fun AftersaleManageCard(item: AftersaleListItem, onClick: () -> Unit) {}
