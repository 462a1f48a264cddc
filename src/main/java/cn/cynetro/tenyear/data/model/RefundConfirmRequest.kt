/*
 * Carries a confirmation action: id and action are required, and remark defaults to null.
 */
package cn.cynetro.tenyear.data.model

data class RefundConfirmRequest(
    val id: Int,
    val action: String,
    val remark: String? = null,
)
