package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 更换手机号请求
 */
data class UpdateMobileRequest(
        /**
         * 新手机号
         */
        val mobile: String,
        /**
         * 验证码
         */
        @SerializedName("sms_code") val smsCode: String
)
