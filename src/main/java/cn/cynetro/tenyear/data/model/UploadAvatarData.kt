package cn.cynetro.tenyear.data.model

/**
 * 上传头像响应
 */
data class UploadAvatarData(
        /**
         * 头像URL
         */
        val avatar: String? = null
)
