/*
 * One protocol document with nullable title, type and content fields.
 */
package cn.cynetro.tenyear.data.model

data class ProtocolDetailData(
    val title: String? = null,
    val type: String? = null,
    val content: String? = null
)
