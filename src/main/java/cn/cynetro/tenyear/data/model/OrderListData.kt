/*
 * One order-list page: its number, size, overall total and rows, all nullable.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class OrderListData(
    val page: Int? = null,
    @SerializedName("page_size") val pageSize: Int? = null,
    val total: Int? = null,
    val items: List<OrderListItem>? = null
)
