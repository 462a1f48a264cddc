/*
 * Pairs a level code with a label, and either may be null.
 */
package cn.cynetro.tenyear.data.model

data class WholesaleLevelOption(
    val code: String? = null,
    val label: String? = null
)
