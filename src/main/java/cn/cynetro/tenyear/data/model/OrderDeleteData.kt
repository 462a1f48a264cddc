/*
 * Gson result with one nullable Int, deleted, left null when the key is absent.
 */
package cn.cynetro.tenyear.data.model

data class OrderDeleteData(
    val deleted: Int? = null
)
