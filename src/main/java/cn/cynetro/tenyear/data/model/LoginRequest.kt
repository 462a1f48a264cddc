/*
 * Gson login body: a mobile number plus a password and an sms_code, both empty unless set.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    val mobile: String,
    val password: String = "",
    @SerializedName("sms_code") val smsCode: String = ""
)
