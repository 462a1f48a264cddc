/*
 * Generic response envelope carrying typed data plus untyped exdata; every field except code is
 * nullable.
 */
package cn.cynetro.tenyear.data.model

data class ApiResponse<T>(
    val code: Int = -1,
    val data: T? = null,
    val exdata: Any? = null,
    val message: String? = null,
    val time: Long? = null,
    val token: String? = null
)
