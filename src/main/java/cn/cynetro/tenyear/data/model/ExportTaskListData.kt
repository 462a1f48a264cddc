/*
 * One page of export tasks as Gson reads it, with paging counts and the item list.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class ExportTaskListData(
    val page: Int? = null,
    @SerializedName("page_size")
    val pageSize: Int? = null,
    val total: Int? = null,
    val items: List<ExportTaskItem>? = null
)
