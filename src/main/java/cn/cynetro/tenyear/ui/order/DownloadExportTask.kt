/*
 * Asks the API for an export task's file URL and emits either an open-file event or a toast on the
 * view model's event stream.
 */
package cn.cynetro.tenyear.ui.order

import cn.cynetro.tenyear.data.api.RetrofitClient

internal class DownloadExportTask(
    private val id: Int?,
    private val viewModel: OrderViewModel,
) {
    suspend operator fun invoke() {
        try {
            // A null id throws here and is caught below, ending as a toast.
            val resp = RetrofitClient.api.exportTaskDownload(id!!)
            val fileUrl = if (resp.code == 0) {
                resp.data?.fileUrl
            } else {
                null
            }
            if (!fileUrl.isNullOrBlank()) {
                viewModel._events.emit(OrderEvent.OpenFileUrl(fileUrl))
            } else {
                viewModel._events.emit(
                    OrderEvent.Toast(resp.message ?: "获取下载地址失败")
                )
            }
        } catch (e: Exception) {
            viewModel._events.emit(OrderEvent.Toast(e.message ?: "网络异常"))
        }
    }
}
