/*
 * Renders one row of the export task list from its index. It looks up the task, builds remembered
 * click callbacks and passes them to ExportTaskListCard. Download hands the task to the caller,
 * while delete only stores the task in the shared pending-delete state.
 */
package cn.cynetro.tenyear.ui.export

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import cn.cynetro.tenyear.data.model.ExportTaskItem

internal class ExportTaskListItemContent(
    private val items: List<ExportTaskItem>,
    private val onDownload: (ExportTaskItem) -> Unit,
    private val pendingDelete: MutableState<ExportTaskItem?>,
) {
    /**
     * index must lie within items, or items[index] throws.
     */
    @Composable
    fun invoke(index: Int) {
        // 把懒列表的下标映射回业务数据对象，后续卡片操作统一围绕这个对象进行
        val item = items[index]

        // 这些 remember 块避免在每次重组时重新创建同一组回调。

        val onDownloadClick = remember(onDownload, item) {
            // 回调只携带当前卡片对应的任务，从而让复用安全。
            { onDownload(item) }
        }
        val onDeleteClick = remember(item) {
            // 删除也沿用同一个模式：只有在真正点击时才设置待删除状态。
            { pendingDelete.value = item }
        }

        ExportTaskListCard(item, onDownloadClick, onDeleteClick)
    }
}
