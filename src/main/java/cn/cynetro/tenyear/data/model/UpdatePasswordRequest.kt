package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 修改密码请求
 */
data class UpdatePasswordRequest(
        /**
         * 旧密码
         */
        @SerializedName("old_password") val oldPassword: String,
        /**
         * 新密码
         */
        @SerializedName("new_password") val newPassword: String,
        /**
         * 确认密码
         */
        @SerializedName("confirm_password") val confirmPassword: String
)
