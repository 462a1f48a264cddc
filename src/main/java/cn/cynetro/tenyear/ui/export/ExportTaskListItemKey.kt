/*
 * Turns a per-task key function into an index-based one by looking the task up in items.
 */
package cn.cynetro.tenyear.ui.export

import cn.cynetro.tenyear.data.model.ExportTaskItem

internal class ExportTaskListItemKey(
    private val key: (ExportTaskItem) -> Any,
    private val items: List<ExportTaskItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
