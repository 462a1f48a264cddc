package cn.cynetro.tenyear.ui.export

import android.content.Context
import cn.cynetro.tenyear.util.AppToast

/**
 * 处理导出任务列表页的一次性事件。
 *
 * Toast 由 AppToast 统一处理；下载事件会打开导出文件地址。
 *
 * @param context 当前页面上下文。
 * @param event 需要消费的页面事件。
 */
internal suspend fun handleExportTaskListEvent(
    context: Context,
    event: ExportTaskListEvent,
) {
    // Only these two event kinds are handled, each exactly once per call.
    when (event) {
        is ExportTaskListEvent.Toast -> AppToast.show(context, event.message)
        is ExportTaskListEvent.OpenFileUrl -> openExportFileUrl(context, event.url)
    }
}
