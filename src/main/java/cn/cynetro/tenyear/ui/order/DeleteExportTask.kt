/*
 * Deletes one export task through the API, reports the result as a toast event on the view model,
 * and reloads the export task list only on success.
 */
package cn.cynetro.tenyear.ui.order

import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.model.ExportTaskDelRequest

internal class DeleteExportTask(
    private val id: Int?,
    private val viewModel: OrderViewModel,
) {
    suspend operator fun invoke() {
        try {
            val resp = RetrofitClient.api.exportTaskDel(ExportTaskDelRequest(id))
            // A nonzero code is a failure; returning skips the reload.
            if (resp.code != 0) {
                viewModel._events.emit(OrderEvent.Toast(resp.message ?: "删除失败"))
                return
            }
            viewModel._events.emit(OrderEvent.Toast(resp.message ?: "删除成功"))
            viewModel.loadExportTasks(true)
        } catch (e: Exception) {
            viewModel._events.emit(OrderEvent.Toast(e.message ?: "网络异常"))
        }
    }
}
