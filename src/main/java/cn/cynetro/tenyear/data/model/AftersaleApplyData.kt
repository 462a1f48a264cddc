package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 售后申请返回的数据。
 */
data class AftersaleApplyData(
    @SerializedName("aftersale_id") val aftersaleId: Int? = null,
    @SerializedName("aftersale_no") val aftersaleNo: String? = null,
)
