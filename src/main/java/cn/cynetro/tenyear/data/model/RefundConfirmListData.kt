/*
 * Wraps one page of refund confirmation items with paging counts and tab; every field may be null.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class RefundConfirmListData(
    val page: Int? = null,
    @SerializedName("page_size") val pageSize: Int? = null,
    val total: Int? = null,
    val tab: String? = null,
    val items: List<RefundConfirmItem>? = null,
)
