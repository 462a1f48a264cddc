package cn.cynetro.tenyear.data.model

/**
 * 导出任务删除请求。
 */
data class ExportTaskDelRequest(
    val id: Int? = null,
    val ids: List<Int>? = null
)
