/*
 * Carries one page of WholesaleDetailItem rows plus the page number, page size and total count.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class WholesaleDetailsData(
    val page: Int? = null,
    @SerializedName("page_size") val pageSize: Int? = null,
    val total: Int? = null,
    val items: List<WholesaleDetailItem>? = null
)
