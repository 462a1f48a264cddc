/*
 * Runs the after-sale management page: tabs over a paged list of after-sale cards, a filter
 * dialog, an export menu on a floating button and a bottom sheet of export tasks. Every control
 * reads state collected from the view model and calls back into it, and state flags decide whether
 * the dialog, sheet and menu are shown. One-time events go to an AftersaleManageRouteEventHandler
 * built with the context and onOpenDetail. Both the main list and the task sheet page by placing a
 * LaunchedEffect in a footer item that is composed only when it scrolls into view.
 */
package cn.cynetro.tenyear.ui.order

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.data.model.AftersaleListItem
import cn.cynetro.tenyear.data.model.ExportTaskItem

/**
 * Grey page background, seen around the white cards.
 */
private val PageBg = Color(0xFFF5F5F5)

/** 售后管理：已发起/进行中/已完成/全部，筛选与导出。 */
@Composable
fun AftersaleManageRoute(
    onBack: () -> Unit,
    onOpenDetail: (Int?, String?) -> Unit,
    viewModel: AftersaleManageViewModel = viewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    LaunchedEffect(Unit) {
        // Built once inside the effect, so it keeps the onOpenDetail captured at first
        // composition.
        val handler = AftersaleManageRouteEventHandler(context, onOpenDetail)
        viewModel.events.collect { handler(it) }
    }
    // A local alias only; the lambdas come through the getters of AftersaleManageScreenSingletons.
    val singletons = AftersaleManageScreenSingletons

    // The dialog exists only while showFilterDialog is true; dismissing it or tapping cancel sets
    // the flag false through the view model.
    if (state.showFilterDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.showFilterDialog(false) },
            title = singletons.getFilterTitle(),
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The fields are bound to the draft values in state and report each edit
                    // through the draft change callbacks; confirm calls applyFilter and reset
                    // calls resetFilter.
                    OutlinedTextField(state.draftAftersaleNo, viewModel::onDraftAftersaleNoChange, label = { Text("售后编号") }, singleLine = true)
                    OutlinedTextField(state.draftOrderNo, viewModel::onDraftOrderNoChange, label = { Text("订单编号") }, singleLine = true)
                    OutlinedTextField(state.draftGoodsName, viewModel::onDraftGoodsNameChange, label = { Text("商品名称") }, singleLine = true)
                }
            },
            confirmButton = { TextButton(onClick = viewModel::applyFilter, content = singletons.getConfirmLabel()) },
            dismissButton = {
                Row {
                    TextButton(onClick = viewModel::resetFilter, content = singletons.getResetLabel())
                    TextButton(onClick = { viewModel.showFilterDialog(false) }, content = singletons.getCancelLabel())
                }
            },
        )
    }

    // The sheet exists only while showTaskSheet is true, so its sheet state is remembered afresh
    // each time it opens; skipPartiallyExpanded makes it open fully.
    if (state.showTaskSheet) {
        ModalBottomSheet(
            onDismissRequest = viewModel::dismissTaskSheet,
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Color.White,
        ) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("导出任务", fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                TextButton(onClick = viewModel::refreshExportTasks) { Text("刷新", color = SubText) }
            }
            when {
                // tasksLoading is checked first and without an empty test, so the spinner replaces
                // the task list even when tasks are already loaded.
                state.tasksLoading -> Box(Modifier.fillMaxWidth().height(120.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = BrandRed)
                }
                state.exportTasks.isEmpty() -> Box(Modifier.fillMaxWidth().height(120.dp), contentAlignment = Alignment.Center) {
                    Text("暂无导出任务", color = SubText, fontSize = 14.sp)
                }
                else -> LazyColumn(Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
                    // Each row gets its own lambdas, which pass its task to download or delete.
                    items(state.exportTasks.size) { index ->
                        val task = state.exportTasks[index]
                        AftersaleExportTaskRow(task, { viewModel.downloadExportTask(task) }, { viewModel.deleteExportTask(task) })
                    }
                    if (state.tasksHasMore) {
                        item {
                            // Keyed on the task count, the effect asks for one page per size: at
                            // 20 tasks, then again at 40 if the footer is still on screen. If a
                            // page adds nothing, the key stays the same and no request repeats.
                            LaunchedEffect(state.exportTasks.size) { viewModel.loadMoreExportTasks() }
                            singletons.getLoadingMoreRow()(this)
                        }
                    }
                }
            }
        }
    }

    // Both system bar paddings keep the content and the floating button clear of the status and
    // navigation bars.
    Box(Modifier.fillMaxSize().background(PageBg).statusBarsPadding().navigationBarsPadding()) {
        Column(Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 4.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack, content = singletons.getBackIcon())
                Text("售后管理", fontSize = 17.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                IconButton(onClick = { viewModel.showFilterDialog(true) }, content = singletons.getFilterIcon())
            }
            val items = state.items
            // Labels and the selected index both come from AftersaleManageTab.entries, so a tab
            // index maps straight back: tapping the second tab selects entries[1].
            AftersaleTabsAndList(
                AftersaleManageTab.entries.map { it.label }, state.selectedTab.ordinal, { viewModel.selectTab(AftersaleManageTab.entries[it]) },
                state.loading, state.errorMessage, items.isEmpty(), "暂无售后记录", viewModel::refresh,
            ) {
                // Remembered on items, so the content object is rebuilt only when the list
                // changes, not on every recomposition.
                val content = remember(items) { AftersaleManageItemContent(items, viewModel::onItemClick) }
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The key is resolvedId, or the after-sale number when that is null, or an
                    // empty string when both are; the content type comes from
                    // AftersaleNoContentType.
                    items(
                        count = items.size,
                        key = AftersaleItemKeyProvider({ it.resolvedId() ?: it.aftersaleNo.orEmpty() }, items),
                        contentType = AftersaleItemContentTypeProvider(AftersaleNoContentType, items),
                    ) { index -> content(this, index) }
                    // hasMore gates the footer, so paging stops once the view model clears it; the
                    // effect inside works like the task sheet's, keyed on items.size.
                    if (state.hasMore) {
                        item {
                            // Reaching the end of the list asks for the next page.
                            LaunchedEffect(items.size) { viewModel.loadMore() }
                            singletons.getLoadingMoreRow()(this)
                        }
                    }
                }
            }
        }
        // Placed at the bottom end over the list with 20dp padding; the click goes to
        // onExportFabClick, while showExportMenu decides whether the menu is open.
        FloatingActionButton(
            onClick = viewModel::onExportFabClick,
            containerColor = BrandRed,
            contentColor = Color.White,
            modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp),
        ) {
            Icon(Icons.Outlined.FileDownload, contentDescription = "导出")
            // Placed in the button's content, so the menu anchors to the button.
            DropdownMenu(expanded = state.showExportMenu, onDismissRequest = viewModel::dismissExportMenu) {
                // The label reads 导出中… while exporting, and the item stays clickable.
                DropdownMenuItem(
                    text = { Text(if (state.exporting) "导出中…" else "导出当前筛选") },
                    onClick = viewModel::exportCurrentFilters,
                )
                DropdownMenuItem(text = { Text("导出任务") }, onClick = viewModel::openTaskSheet)
            }
        }
    }
}

/** 售后管理列表中的一张售后卡片。 */
@Composable
internal fun AftersaleManageCard(item: AftersaleListItem, onClick: () -> Unit) {
    // clip comes before background and clickable, so the rounded corners bound both the fill and
    // the ripple, and the whole padded card takes taps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(Color.White)
            .clickable(onClick = onClick)
            .padding(14.dp),
    ) {
        AftersaleCardHeader(item.aftersaleNo, item.statusText, item.goods?.title, item.goods?.specName)
        // A null quantity shows as 0, and the refund text comes from formatOrderPrice.
        Text(
            "${item.typeText.orEmpty()} · 数量 ${item.qty ?: 0} · 退款 ${formatOrderPrice(item.refundAmount)}",
            color = TitleText,
            fontSize = 13.sp,
        )
        Text("订单编号 ${item.orderNo.orEmpty()}", color = SubText, fontSize = 12.sp)
        Text("发起人 ${item.initiatorDisplay.orEmpty()}", color = SubText, fontSize = 12.sp)
        Text("申请时间 ${item.createtime.orEmpty()}", color = SubText, fontSize = 12.sp)
        // The reject line shows only for a non-blank reason, in brand red.
        if (!item.rejectReason.isNullOrBlank()) {
            Text("驳回原因 ${item.rejectReason}", color = BrandRed, fontSize = 12.sp)
        }
    }
}

/** 导出任务面板中的一行：下载与删除。 */
@Composable
private fun AftersaleExportTaskRow(task: ExportTaskItem, onDownload: () -> Unit, onDelete: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // A null taskName falls back to the title, then to empty.
            Text(task.taskName ?: task.title.orEmpty(), color = TitleText, fontSize = 14.sp)
            Text("${task.statusText.orEmpty()} ${task.fileLabel.orEmpty()}", color = SubText, fontSize = 12.sp)
            Text(task.createtime.orEmpty(), color = SubText, fontSize = 12.sp)
        }
        TextButton(onClick = onDownload) { Text("下载", color = BrandRed) }
        TextButton(onClick = onDelete) { Text("删除", color = SubText) }
    }
}

/** The tab row over a list's loading, error (with retry), empty and filled states, shared by the after-sale lists. */
@Composable
internal fun AftersaleTabsAndList(
    tabLabels: List<String>,
    selectedIndex: Int,
    onSelectTab: (Int) -> Unit,
    loading: Boolean,
    errorMessage: String?,
    empty: Boolean,
    emptyText: String,
    onRetry: () -> Unit,
    list: @Composable () -> Unit,
) {
    // selectedIndex sets the indicator position, so it should lie within tabLabels.
    TabRow(selectedTabIndex = selectedIndex, containerColor = Color.White, contentColor = BrandRed) {
        tabLabels.forEachIndexed { index, label ->
            Tab(
                selected = index == selectedIndex,
                onClick = { onSelectTab(index) },
                text = { Text(label, fontSize = 14.sp) },
                selectedContentColor = BrandRed,
                unselectedContentColor = SubText,
            )
        }
    }
    when {
        // First match wins: loading with an empty list shows a spinner, then a non-blank error
        // with an empty list shows the message and retry, then the empty text. A non-empty list is
        // drawn even while loading or with an error: loading true and empty false goes to list().
        loading && empty -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = BrandRed)
        }
        !errorMessage.isNullOrBlank() && empty -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(errorMessage, color = SubText, fontSize = 14.sp)
                TextButton(onClick = onRetry) { Text("点击重试", color = BrandRed) }
            }
        }
        empty -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(emptyText, color = SubText, fontSize = 14.sp)
        }
        else -> list()
    }
}

/** The top of an after-sale card: its number and status, then the goods' title and spec. */
@Composable
internal fun AftersaleCardHeader(aftersaleNo: String?, statusText: String?, goodsTitle: String?, specName: String?) {
    // It has no container of its own, so these children join the caller's layout; in
    // AftersaleManageCard that is a Column, so they stack.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("售后编号 ${aftersaleNo.orEmpty()}", color = TitleText, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text(statusText.orEmpty(), color = BrandRed, fontSize = 13.sp)
    }
    Spacer(Modifier.height(8.dp))
    // The goods title wraps to two lines at most, then ends in an ellipsis.
    Text(
        goodsTitle.orEmpty(),
        color = TitleText,
        fontSize = 15.sp,
        fontWeight = FontWeight.Medium,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
    Text(specName.orEmpty(), color = SubText, fontSize = 12.sp)
    // This trailing 6dp spacer separates the header from the caller's next line.
    Spacer(Modifier.height(6.dp))
}
