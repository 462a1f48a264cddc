package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 身份证实名认证请求
 */
data class RealnameIdcardRequest(
    val name: String,
    @SerializedName("idcard_number") val idcardNumber: String
)
