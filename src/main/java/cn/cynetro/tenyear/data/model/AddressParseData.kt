package cn.cynetro.tenyear.data.model

/**
 * 智能识别返回结构。
 */
data class AddressParseData(
    val name: String? = null,
    val mobile: String? = null,
    val address: String? = null,
    val province: String? = null,
    val city: String? = null,
    val district: String? = null,
)
