package cn.cynetro.tenyear.ui.order

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FilterList
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.data.model.ExportTaskItem
import cn.cynetro.tenyear.data.model.OrderGoodsSnapshot
import cn.cynetro.tenyear.data.model.OrderListItem
import cn.cynetro.tenyear.data.model.canEditReport
import cn.cynetro.tenyear.data.model.canShowDelete
import cn.cynetro.tenyear.ui.components.MainBottomTabBar
import cn.cynetro.tenyear.ui.components.nearEnd
import cn.cynetro.tenyear.ui.export.ExportTaskDeleteDialog
import cn.cynetro.tenyear.ui.export.ExportTaskListCard
import cn.cynetro.tenyear.util.MediaUrl
import coil.compose.AsyncImage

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
    viewModel: OrderViewModel = viewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            handleOrderEvent(event, context, onOrderDetail, onAftersaleApply, onAftersaleDetail, onAddressEdit, onReportEdit)
        }
    }
    // The detail page stores a new time under "orderDeleted" after a delete; 0 means none yet.
    LaunchedEffect(orderDeleted) {
        if (orderDeleted > 0) viewModel.refresh()
    }
    OrderScreen(state = state, viewModel = viewModel, onTabSelected = onTabSelected)
    if (state.showFilterSheet) {
        OrderFilterSheet(
            draft = state.draftFilter,
            showWholesalePicker = state.showWholesalePicker,
            wholesaleOptions = state.wholesaleOptions,
            onDismiss = { viewModel.showFilterSheet(false) },
            onOrderNo = viewModel::onDraftOrderNo,
            onReceiverName = viewModel::onDraftReceiverName,
            onReceiverMobile = viewModel::onDraftReceiverMobile,
            onGoodsName = viewModel::onDraftGoodsName,
            onIncludeSubordinates = viewModel::onDraftIncludeSubordinates,
            onDateQuick = viewModel::onDraftDateQuick,
            onDateRange = viewModel::onDraftDateRange,
            onShowWholesalePicker = viewModel::showWholesalePicker,
            onSelectWholesale = viewModel::onSelectWholesale,
            onClearWholesale = viewModel::clearWholesale,
            onReset = viewModel::resetFilter,
            onApply = viewModel::applyFilter,
        )
    }
    if (state.showTaskSheet) OrderExportTaskSheet(state, viewModel)
    state.pendingDeleteItem?.let {
        AlertDialog(
            onDismissRequest = viewModel::dismissDeleteConfirm,
            title = OrderScreenSingletons.deleteConfirmTitle,
            text = OrderScreenSingletons.deleteConfirmText,
            confirmButton = {
                TextButton(onClick = viewModel::confirmDeleteOrder, enabled = !state.deleting) {
                    Text(if (state.deleting) "删除中…" else "删除", color = BrandRed, fontSize = 15.sp)
                }
            },
            dismissButton = {
                TextButton(onClick = viewModel::dismissDeleteConfirm, content = OrderScreenSingletons.cancelLabel)
            },
        )
    }
}

@Composable
private fun OrderScreen(state: OrderUiState, viewModel: OrderViewModel, onTabSelected: (String) -> Unit) {
    val listState = rememberLazyListState()
    val nearEnd by remember { derivedStateOf { listState.nearEnd() } }
    // Keyed on the row count too, so a page that leaves the end in view asks for the next one.
    LaunchedEffect(nearEnd, state.items.size) {
        if (nearEnd) viewModel.loadMore()
    }
    Column(modifier = Modifier.fillMaxSize().background(Color(0xFFF5F5F5))) {
        Row(
            modifier = Modifier.fillMaxWidth().background(Color.White).statusBarsPadding().padding(start = 16.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("订单", modifier = Modifier.weight(1f), fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = TitleText)
            IconButton(onClick = { viewModel.showFilterSheet(true) }) {
                Icon(Icons.Outlined.FilterList, contentDescription = "筛选", tint = TitleText)
            }
        }
        Row(modifier = Modifier.fillMaxWidth().background(Color.White)) {
            OrderFulfillTab.entries.forEach { tab ->
                val selected = tab == state.selectedTab
                Column(
                    modifier = Modifier.weight(1f).clickable { viewModel.selectTab(tab) }.padding(top = 10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        tab.label,
                        fontSize = 14.sp,
                        color = if (selected) BrandRed else TitleText,
                        fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
                    )
                    Spacer(Modifier.height(8.dp))
                    Box(Modifier.width(20.dp).height(2.dp).background(if (selected) BrandRed else Color.Transparent))
                }
            }
        }
        Text(
            text = "${formatOrderDateRange(state.filter.dateFrom, state.filter.dateTo)}　" +
                state.filter.wholesaleNickname.ifBlank { "全部批发商" } +
                (if (state.filter.includeSubordinates) "（含下级）" else "") + "　共 ${state.total} 单",
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            fontSize = 12.sp,
            color = SubText,
        )
        Box(modifier = Modifier.weight(1f)) {
            PullToRefreshBox(
                isRefreshing = state.loading && state.items.isNotEmpty(),
                onRefresh = viewModel::refresh,
                modifier = Modifier.fillMaxSize(),
            ) {
                when {
                    state.loading && state.items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(modifier = Modifier.size(28.dp), color = BrandRed, strokeWidth = 2.dp)
                    }
                    !state.errorMessage.isNullOrBlank() && state.items.isEmpty() -> Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(state.errorMessage.orEmpty(), color = SubText, fontSize = 14.sp)
                        TextButton(onClick = viewModel::refresh, content = OrderScreenSingletons.retryLabel)
                    }
                    state.items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("暂无订单", color = SubText, fontSize = 15.sp)
                    }
                    else -> LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(start = 12.dp, end = 12.dp, bottom = 80.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        orderMineItems(
                            items = state.items,
                            onOrderClick = viewModel::onOrderClick,
                            onCopyOrderNo = viewModel::onCopyOrderNo,
                            onViewLogistics = viewModel::onViewLogistics,
                            onViewAftersale = viewModel::onViewAftersale,
                            onApplyAftersale = viewModel::onApplyAftersale,
                            onEditAddress = viewModel::onEditAddress,
                            onEditReport = viewModel::onEditReport,
                            onShareOrder = viewModel::onShareOrder,
                            onDeleteOrder = viewModel::requestDeleteOrder,
                        )
                        if (state.loadingMore) item(content = OrderScreenSingletons.loadingMoreRow)
                    }
                }
            }
            Box(modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp)) {
                FloatingActionButton(onClick = viewModel::onExportFabClick, containerColor = BrandRed, contentColor = Color.White) {
                    Text("导出", fontSize = 14.sp)
                }
                DropdownMenu(expanded = state.showExportMenu, onDismissRequest = viewModel::dismissExportMenu) {
                    DropdownMenuItem(
                        text = { Text(if (state.exporting) "导出中…" else "导出当前筛选订单") },
                        onClick = viewModel::exportCurrentFilters,
                        enabled = !state.exporting,
                    )
                    DropdownMenuItem(text = { Text("导出任务") }, onClick = viewModel::openTaskSheet)
                }
            }
        }
        MainBottomTabBar(currentTab = "订单", onTabClick = onTabSelected)
    }
}

/** 订单导出任务：下载、删除（先确认）、加载更多。 */
@Composable
private fun OrderExportTaskSheet(state: OrderUiState, viewModel: OrderViewModel) {
    val pendingDelete = remember { mutableStateOf<ExportTaskItem?>(null) }
    ModalBottomSheet(onDismissRequest = viewModel::dismissTaskSheet) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("导出任务", modifier = Modifier.weight(1f), fontSize = 17.sp, fontWeight = FontWeight.Medium, color = TitleText)
            TextButton(onClick = viewModel::refreshExportTasks) { Text("刷新", color = SubText, fontSize = 14.sp) }
        }
        when {
            state.tasksLoading -> Box(Modifier.fillMaxWidth().height(160.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = BrandRed, strokeWidth = 2.dp)
            }
            state.exportTasks.isEmpty() -> Box(Modifier.fillMaxWidth().height(160.dp), contentAlignment = Alignment.Center) {
                Text("暂无导出任务", color = SubText, fontSize = 14.sp)
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxWidth().heightIn(max = 480.dp),
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                items(state.exportTasks, key = { it.id ?: it.hashCode() }) { task ->
                    ExportTaskListCard(task, { viewModel.downloadExportTask(task) }, { pendingDelete.value = task })
                }
                if (state.tasksHasMore || state.tasksLoadingMore) item {
                    if (state.tasksLoadingMore) {
                        OrderScreenSingletons.loadingMoreRow(this)
                    } else {
                        TextButton(onClick = viewModel::loadMoreExportTasks, modifier = Modifier.fillMaxWidth()) {
                            Text("加载更多", color = SubText, fontSize = 14.sp)
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(16.dp))
    }
    pendingDelete.value?.let { task ->
        ExportTaskDeleteDialog(task, onConfirm = { pendingDelete.value = null; viewModel.deleteExportTask(task) }) { pendingDelete.value = null }
    }
}

/** 订单列表中的一张订单卡片。 */
@OptIn(ExperimentalLayoutApi::class)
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
) {
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(Color.White)
            .clickable(onClick = onOpenDetail).padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "订单编码：${order.orderNo.orEmpty()}",
                modifier = Modifier.weight(1f, fill = false),
                fontSize = 13.sp,
                color = SubText,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text("复制", modifier = Modifier.clickable(onClick = onCopyOrderNo).padding(horizontal = 6.dp), fontSize = 12.sp, color = BrandRed)
            Spacer(Modifier.weight(1f))
            Text(order.fulfillStatusText.orEmpty(), fontSize = 13.sp, color = BrandRed)
        }
        Spacer(Modifier.height(10.dp))
        OrderGoodsRow(order.goods, order.qty, order.retailPrice)
        Spacer(Modifier.height(8.dp))
        Text(
            "${order.receiverName.orEmpty()}  ${order.receiverMobile.orEmpty()}  ${order.receiverAddress.orEmpty()}",
            fontSize = 13.sp,
            color = TitleText,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            "${order.wholesaleName.orEmpty()}　${order.createtime.orEmpty()}　合计 ${formatOrderPrice(order.amountRetail ?: order.retailPrice)}",
            modifier = Modifier.padding(top = 4.dp),
            fontSize = 12.sp,
            color = SubText,
        )
        Spacer(Modifier.height(10.dp))
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (!order.expressNo.isNullOrBlank()) OrderActionButton("查看物流", onViewLogistics)
            if ((order.aftersaleId ?: 0) > 0) OrderActionButton("查看售后", onViewAftersale)
            else if ((order.fulfillStatus ?: 0) >= 1) OrderActionButton("申请售后", onApplyAftersale)
            if (order.canEditReport()) {
                OrderActionButton("修改地址", onEditAddress)
                OrderActionButton("修改报单", onEditReport)
            }
            OrderActionButton("分享", onShareOrder)
            // Shown until the order ships; past cut-off the tap says it can no longer be deleted.
            if ((order.fulfillStatus ?: 0) <= 1 || order.canShowDelete()) OrderActionButton("删除", onDeleteOrder)
        }
    }
}

/** 商品快照一行：封面、标题、规格、单价 × 数量。 */
@Composable
internal fun OrderGoodsRow(goods: OrderGoodsSnapshot?, qty: Int?, price: Double?) {
    Row {
        AsyncImage(
            model = MediaUrl.resolve(goods?.cover),
            contentDescription = goods?.title,
            modifier = Modifier.size(64.dp).clip(RoundedCornerShape(6.dp)).background(Color(0xFFF0F0F0)),
            contentScale = ContentScale.Crop,
        )
        Column(modifier = Modifier.weight(1f).padding(start = 10.dp)) {
            Text(goods?.title.orEmpty(), fontSize = 14.sp, color = TitleText, maxLines = 2, overflow = TextOverflow.Ellipsis)
            if (!goods?.specName.isNullOrBlank()) Text(goods?.specName.orEmpty(), fontSize = 12.sp, color = SubText)
            Text("${formatOrderPrice(price)} × ${qty ?: 1}", fontSize = 13.sp, color = TitleText)
        }
    }
}

/** 卡片底部的描边小按钮。 */
@Composable
internal fun OrderActionButton(text: String, onClick: () -> Unit) {
    Text(
        text,
        modifier = Modifier.clip(RoundedCornerShape(14.dp)).border(1.dp, Color(0xFFDDDDDD), RoundedCornerShape(14.dp))
            .clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 5.dp),
        fontSize = 13.sp,
        color = TitleText,
    )
}
