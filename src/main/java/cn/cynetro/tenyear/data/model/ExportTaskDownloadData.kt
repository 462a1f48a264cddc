/*
 * Carries the download details of one export task, as Gson reads them from JSON.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * Each property is nullable and defaults to null, so a missing key stays null.
 */
data class ExportTaskDownloadData(
    @SerializedName("file_url")
    val fileUrl: String? = null,
    @SerializedName("file_name")
    val fileName: String? = null,
    @SerializedName("file_label")
    val fileLabel: String? = null,
    @SerializedName("file_path")
    val filePath: String? = null,
    @SerializedName("export_type")
    val exportType: String? = null
)
