/*
 * Holds one Gson-mapped page of wholesale switch items with its paging counts; all fields default
 * to null.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class WholesaleSwitchListData(
    val page: Int? = null,
    @SerializedName("page_size")
    val pageSize: Int? = null,
    val total: Int? = null,
    val items: List<WholesaleSwitchItem>? = null
)
