package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 发送短信验证码 - 返回数据
 */
data class SmsSendData(
    @SerializedName("debug_code")
    val debugCode: String? = null,
    @SerializedName("expire_in")
    val expireIn: Int? = null,
    @SerializedName("expire_seconds")
    val expireSeconds: Int? = null,
    val mobile: String? = null,
)
