/*
 * One-shot events of the export task list: show a toast, or open a file URL.
 */
package cn.cynetro.tenyear.ui.export

/** 导出任务列表页的一次性 UI 事件。 */
sealed interface ExportTaskListEvent {
    data class Toast(val message: String) : ExportTaskListEvent
    data class OpenFileUrl(val url: String) : ExportTaskListEvent
}
