package cn.cynetro.tenyear.data.model

/**
 * 上报收件人信息。
 */
data class ReportReceiver(
    val name: String,
    val mobile: String,
    val province: String,
    val city: String,
    val district: String? = null,
    val address: String
)
