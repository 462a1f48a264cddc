package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 实名认证状态
 */
data class RealnameStatusData(
    @SerializedName("realname_status") val realnameStatus: Int = 0,
    @SerializedName("realname_name") val realnameName: String? = null,
    @SerializedName("realname_idcard") val realnameIdcard: String? = null,
    @SerializedName("realname_expired") val realnameExpired: String? = null,
    @SerializedName("realname_time") val realnameTime: String? = null,
    @SerializedName("idcard_limit") val idcardLimit: Int = 3,  // 身份证验证限额
    @SerializedName("idcard_used") val idcardUsed: Int = 0,
    @SerializedName("idcard_remain") val idcardRemain: Int = 3,
    @SerializedName("face_limit") val faceLimit: Int = 2,  // 人脸验证限额
    @SerializedName("face_used") val faceUsed: Int = 0,
    @SerializedName("face_remain") val faceRemain: Int = 2
)
