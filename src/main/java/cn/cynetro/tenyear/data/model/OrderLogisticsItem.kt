/*
 * One tracking entry in a logistics result; every field is an optional string.
 */
package cn.cynetro.tenyear.data.model

data class OrderLogisticsItem(
    val time: String? = null,
    val status: String? = null,
    val content: String? = null,
)
