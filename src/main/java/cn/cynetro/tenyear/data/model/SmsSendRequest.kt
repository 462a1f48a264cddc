package cn.cynetro.tenyear.data.model

/**
 * 发送短信验证码
 */
data class SmsSendRequest(
    val mobile: String? = null,
    val scene: String,
)
