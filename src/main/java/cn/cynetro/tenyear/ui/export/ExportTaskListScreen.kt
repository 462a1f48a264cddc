/*
 * Shows the list of export tasks, each with download and delete actions. ExportTaskListRoute
 * collects state and one-shot events from its view model and reloads each time the screen resumes
 * after the first time. It requests more pages as the list nears its end. It shows one of four
 * bodies: a spinner, an error with retry, an empty text, or the task list. Deleting goes through
 * pendingDelete: a card sets it, and ExportTaskDeleteDialog either confirms (clear it, then
 * delete) or dismisses (only clear it). ExportTaskListCard and TaskButton draw each task.
 */
package cn.cynetro.tenyear.ui.export

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.data.model.ExportTaskItem
import cn.cynetro.tenyear.ui.components.nearEnd

/**
 * Colours used only in this file: titles, secondary text, and red for status, spinners and the
 * delete confirm.
 */
private val TaskTitle = Color(0xFF222222)
private val TaskSub = Color(0xFF999999)
private val TaskRed = Color(0xFFF43636)

/** 导出任务列表：下载、删除。 */
@Composable
fun ExportTaskListRoute(onBack: () -> Unit, viewModel: ExportTaskListViewModel = viewModel()) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Holds the task waiting for delete confirmation, and null means no dialog. It is remembered
    // in the composable, so it is lost when the route leaves composition.
    val pendingDelete = remember { mutableStateOf<ExportTaskItem?>(null) }
    LaunchedEffect(Unit) {
        // Each event is passed, together with the context captured at composition, to
        // handleExportTaskListEvent.
        viewModel.events.collect { handleExportTaskListEvent(context, it) }
    }
    // Back from the opened file (or any other page) reloads the tasks; the first resume is the
    // view model's own first load.
    DisposableEffect(lifecycleOwner) {
        // This flag is local to the effect, so a new lifecycleOwner starts over and its first
        // resume does not refresh.
        var resumedOnce = false
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                if (resumedOnce) viewModel.refresh()
                resumedOnce = true
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The returned object is this effect's DisposableEffectResult. Its dispose runs when
        // lifecycleOwner changes or the route leaves composition.
        ExportTaskListObserverDisposable(lifecycleOwner, observer)
    }
    val listState = rememberLazyListState()
    // derivedStateOf turns scroll changes into one boolean, so the effect below restarts only when
    // nearEnd flips or the row count changes.
    val nearEnd by remember { derivedStateOf { listState.nearEnd() } }
    // Keyed on the row count too, so a page that leaves the end in view asks for the next one.
    LaunchedEffect(nearEnd, state.items.size) {
        // Only a true value starts a load. Turning false does nothing.
        if (nearEnd) viewModel.loadMore()
    }
    Column(modifier = Modifier.fillMaxSize().background(Color(0xFFF5F5F5)).statusBarsPadding().navigationBarsPadding()) {
        Row(modifier = Modifier.fillMaxWidth().background(Color.White).padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = TaskTitle)
            }
            Text("导出任务", modifier = Modifier.weight(1f), fontSize = 17.sp, fontWeight = FontWeight.SemiBold, color = TaskTitle, textAlign = TextAlign.Center)
            Spacer(Modifier.width(48.dp))
        }
        // The pull indicator shows only when reloading a list that already has tasks. A first load
        // uses the centred spinner below instead.
        PullToRefreshBox(
            isRefreshing = state.loading && state.items.isNotEmpty(),
            onRefresh = viewModel::refresh,
            modifier = Modifier.weight(1f),
        ) {
            // The branch order matters: loading beats error, and error beats empty, so a failed
            // first load shows retry rather than the empty text. Once tasks exist, an error no
            // longer replaces the list.
            when {
                state.loading && state.items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.size(28.dp), color = TaskRed, strokeWidth = 2.dp)
                }
                // A blank error message counts as no error.
                !state.errorMessage.isNullOrBlank() && state.items.isEmpty() -> Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(state.errorMessage.orEmpty(), color = TaskSub, fontSize = 14.sp)
                    TextButton(onClick = viewModel::refresh) { Text("重试", color = TaskRed) }
                }
                state.items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("暂无导出任务", color = TaskSub, fontSize = 15.sp)
                }
                else -> {
                    // The content holder gets the pendingDelete state itself, not a callback, so a
                    // card's delete can open the dialog at the bottom of this route.
                    val content = ExportTaskListItemContent(state.items, viewModel::download, pendingDelete)
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Rows are keyed by task id, or by the task's hashCode when that is null,
                        // so a row keeps its state when tasks move after a refresh.
                        items(
                            count = state.items.size,
                            key = ExportTaskListItemKey({ it.id ?: it.hashCode() }, state.items),
                            contentType = ExportTaskListItemContentType(ExportTaskListNoContentType, state.items),
                        ) { index -> content.invoke(index) }
                        // This trailing spinner row shows only while a further page is loading.
                        if (state.loadingMore) item {
                            Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = TaskRed, strokeWidth = 2.dp)
                            }
                        }
                    }
                }
            }
        }
    }
    // The dialog sits outside the Column, so it covers the whole page. Confirm clears
    // pendingDelete before calling delete, so the dialog closes at once.
    pendingDelete.value?.let { task ->
        ExportTaskDeleteDialog(task, onConfirm = { pendingDelete.value = null; viewModel.delete(task) }) { pendingDelete.value = null }
    }
}

/** Asks before an export task is deleted; the task list page and the order page's task sheet both use it. */
@Composable
internal fun ExportTaskDeleteDialog(task: ExportTaskItem, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // The task name shown falls back from title to taskName, then to empty text, the same way the
    // card's title does.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("删除导出任务？", fontSize = 17.sp) },
        text = { Text("「${task.title ?: task.taskName.orEmpty()}」删除后不可恢复。", color = TaskSub, fontSize = 14.sp) },
        confirmButton = { TextButton(onClick = onConfirm) { Text("删除", color = TaskRed, fontSize = 15.sp) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消", color = TaskSub, fontSize = 15.sp) } },
    )
}

/** 导出任务列表中的一张任务卡片。 */
@Composable
internal fun ExportTaskListCard(item: ExportTaskItem, onDownload: () -> Unit, onDelete: () -> Unit) {
    // clip comes before background, so the white fill takes the rounded corners.
    Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(Color.White).padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(item.title ?: item.taskName.orEmpty(), modifier = Modifier.weight(1f), fontSize = 15.sp, fontWeight = FontWeight.Medium, color = TaskTitle)
            Text(item.statusText.orEmpty(), fontSize = 13.sp, color = TaskRed)
        }
        // A missing export number, file label or creation time is dropped, and the rest are joined
        // with a full-width space.
        Text(
            listOfNotNull(item.exportNo, item.fileLabel, item.createtime).joinToString("　"),
            modifier = Modifier.padding(top = 4.dp),
            fontSize = 12.sp,
            color = TaskSub,
        )
        // spacedBy with Alignment.End packs the buttons against the right edge, 8 dp apart, with
        // delete before download.
        Row(modifier = Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
            TaskButton("删除", onDelete)
            TaskButton("下载", onDownload)
        }
    }
}

@Composable
private fun TaskButton(text: String, onClick: () -> Unit) {
    // The border uses the same shape as the clip, and clickable comes before padding, so the whole
    // pill responds to taps.
    Text(
        text,
        modifier = Modifier.clip(RoundedCornerShape(14.dp)).border(1.dp, Color(0xFFDDDDDD), RoundedCornerShape(14.dp))
            .clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 5.dp),
        fontSize = 13.sp,
        color = TaskTitle,
    )
}
