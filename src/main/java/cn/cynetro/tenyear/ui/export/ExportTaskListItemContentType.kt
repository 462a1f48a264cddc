package cn.cynetro.tenyear.ui.export

import cn.cynetro.tenyear.data.model.ExportTaskItem

internal class ExportTaskListItemContentType(
    private val contentType: (ExportTaskItem) -> Any?,
    private val items: List<ExportTaskItem>,
) : Function1<Int, Any?> {
    /**
     * index is a list index; out-of-range values throw IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
