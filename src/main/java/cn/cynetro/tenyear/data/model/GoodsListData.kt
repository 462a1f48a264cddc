/*
 * Holds one page of goods results: paging counters plus the parsed items.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class GoodsListData(
    val page: Int? = null,
    @SerializedName("page_size") val pageSize: Int? = null,
    val total: Int? = null,
    val items: List<GoodsListItem>? = null
)
