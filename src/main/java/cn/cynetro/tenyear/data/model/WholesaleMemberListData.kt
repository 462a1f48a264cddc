/*
 * Carries one page of WholesaleMemberItem entries plus the page, page size and total, all
 * nullable.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class WholesaleMemberListData(
    val page: Int? = null,
    @SerializedName("page_size") val pageSize: Int? = null,
    val total: Int? = null,
    val items: List<WholesaleMemberItem>? = null
)
