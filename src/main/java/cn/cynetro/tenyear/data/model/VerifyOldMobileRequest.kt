package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 验证原手机号
 */
data class VerifyOldMobileRequest(
    @SerializedName("sms_code")
    val smsCode: String
)
