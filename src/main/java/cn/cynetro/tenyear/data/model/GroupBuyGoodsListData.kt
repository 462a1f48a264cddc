package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 商品列表分页数据
 */
data class GroupBuyGoodsListData(
    val page: Int? = null,
    @SerializedName("page_size") val pageSize: Int? = null,
    val total: Int? = null,
    val items: List<GroupBuyGoodsItem>? = null
)
