package cn.cynetro.tenyear.data.model

/** 智能识别：粘贴的一段收货信息 */
data class AddressParseRequest(
    val text: String
)
