package cn.cynetro.tenyear.data.model

/**
 * 规格维度：name=维度名（如“颜色”），values=可选值列表
 * 注意：对 JSON 字段 `name`/`values` 无需 @SerializedName 注解。
 */
data class SpecAxis(
    val name: String? = null,
    val values: List<String>? = null
)
