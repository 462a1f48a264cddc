package cn.cynetro.tenyear.data.model

/**
 * 更新昵称请求
 */
data class UpdateNicknameRequest(
        /**
         * 昵称
         */
        val nickname: String
)
