package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

/**
 * 修改密码响应
 */
data class UpdatePasswordData(
        /**
         * 是否需要重新登录 true-需要 false-不需要
         */
        @SerializedName("need_relogin") val needRelogin: Boolean? = null
)
