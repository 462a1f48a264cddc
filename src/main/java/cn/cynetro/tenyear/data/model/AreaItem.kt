/*
 * One area record with id, pid, level, code and zip, each of them nullable.
 */
package cn.cynetro.tenyear.data.model

data class AreaItem(
    val id: Int? = null,
    val pid: Int? = null,
    val name: String? = null,
    val level: Int? = null,
    val code: String? = null,
    val zip: String? = null
)
