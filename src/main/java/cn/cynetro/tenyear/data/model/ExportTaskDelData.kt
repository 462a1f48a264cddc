package cn.cynetro.tenyear.data.model

/**
 * 导出任务删除响应数据。
 */
data class ExportTaskDelData(
    val deleted: Int? = null
)
