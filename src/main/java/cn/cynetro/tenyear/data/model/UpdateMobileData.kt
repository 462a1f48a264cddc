package cn.cynetro.tenyear.data.model

/**
 * 更换手机号响应
 */
data class UpdateMobileData(
        /**
         * 新手机号
         */
        val mobile: String? = null
)
