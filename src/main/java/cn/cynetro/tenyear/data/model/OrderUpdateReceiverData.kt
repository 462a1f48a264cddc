/*
 * Holds one nullable updated value, which stays null when the JSON omits it.
 */
package cn.cynetro.tenyear.data.model

data class OrderUpdateReceiverData(
    val updated: Int? = null
)
