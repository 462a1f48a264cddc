/*
 * Models one after-sale progress step parsed from JSON.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class AftersaleProgressItem(
    val time: String? = null,
    val title: String? = null,
    val status: String? = null,
    val content: String? = null,
    @SerializedName("reject_reason") val rejectReason: String? = null,
    val current: Boolean? = null
) {
    /**
     * Uses title if it is non-blank, else status, else the fixed default text; blank means empty
     * or whitespace-only.
     */
    fun displayTitle(): String = title?.takeIf { it.isNotBlank() }
        ?: status?.takeIf { it.isNotBlank() }
        ?: "进度更新"
}
