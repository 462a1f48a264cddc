/*
 * Describes one export task row as Gson maps it from JSON. Snake_case keys go through
 * @SerializedName, while id, title, total, status and createtime match their JSON keys directly.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so absent keys leave null. statusText is a separate
 * string kept beside the numeric status.
 */
data class ExportTaskItem(
    val id: Int? = null,
    @SerializedName("task_type")
    val taskType: String? = null,
    @SerializedName("export_type")
    val exportType: String? = null,
    @SerializedName("export_no")
    val exportNo: String? = null,
    @SerializedName("task_name")
    val taskName: String? = null,
    val title: String? = null,
    val total: Int? = null,
    @SerializedName("file_name")
    val fileName: String? = null,
    @SerializedName("file_label")
    val fileLabel: String? = null,
    @SerializedName("file_path")
    val filePath: String? = null,
    @SerializedName("file_url")
    val fileUrl: String? = null,
    val status: Int? = null,
    @SerializedName("status_text")
    val statusText: String? = null,
    val createtime: String? = null
)
