/*
 * Gson model of one page of special goods; absent JSON keys leave fields null.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class SpecialGoodsListData(
    val page: Int? = null,
    @SerializedName("page_size") val pageSize: Int? = null,
    val total: Int? = null,
    val items: List<SpecialGoodsItem>? = null
)
