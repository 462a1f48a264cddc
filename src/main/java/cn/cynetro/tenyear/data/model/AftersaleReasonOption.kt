/*
 * Models one after-sale reason option; details may be null rather than an empty list.
 */
package cn.cynetro.tenyear.data.model

data class AftersaleReasonOption(
    val label: String? = null,
    val value: String? = null,
    val keyvalue: String? = null,
    val details: List<AftersaleReasonDetailOption>? = null
) {
    /**
     * Falls back from label to value, then to an empty string.
     */
    fun displayLabel(): String = label?.takeIf { it.isNotBlank() }
        ?: value?.takeIf { it.isNotBlank() }
        ?: ""
}
