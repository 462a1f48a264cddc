package cn.cynetro.tenyear.data.model

/**
 * 更新昵称响应
 */
data class UpdateNicknameData(
        /**
         * 更新后的昵称
         */
        val nickname: String? = null
)
