/*
 * Models one detail choice of an after-sale reason.
 */
package cn.cynetro.tenyear.data.model

data class AftersaleReasonDetailOption(
    val label: String? = null,
    val value: String? = null,
    val keyvalue: String? = null
) {
    /**
     * Falls back from label to value, then to an empty string when both are null or blank.
     */
    fun displayLabel(): String = label?.takeIf { it.isNotBlank() }
        ?: value?.takeIf { it.isNotBlank() }
        ?: ""
}
