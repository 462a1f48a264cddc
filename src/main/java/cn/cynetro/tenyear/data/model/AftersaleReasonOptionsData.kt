/*
 * Holds one aftersale type code with its list of reason options, both nullable.
 */
package cn.cynetro.tenyear.data.model

data class AftersaleReasonOptionsData(
    val type: Int? = null,
    val reasons: List<AftersaleReasonOption>? = null
)
