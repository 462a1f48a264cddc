package cn.cynetro.tenyear.ui.export

import androidx.compose.runtime.Composable
import cn.cynetro.tenyear.data.model.ExportTaskItem

/** 导出任务列表：下载、删除。 */
@Composable
fun ExportTaskListRoute(onBack: () -> Unit) {}

/** 导出任务列表中的一张任务卡片。 */
@Composable
internal fun ExportTaskListCard(item: ExportTaskItem, onDownload: () -> Unit, onDelete: () -> Unit) {}
