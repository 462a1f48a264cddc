/*
 * Gson model of a statistics period; selectionKey reduces it to one comparable string.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class StatsPeriod(
    @SerializedName("range_type") val rangeType: String? = null,
    val date: String? = null,
    val label: String? = null,
    val start: String? = null,
    val end: String? = null,
    val month: String? = null
) {
    fun selectionKey(): String {
        // The two month types key on rangeType alone and ignore date; any other type joins type
        // and date with a pipe, so "week" and "w1" give "week|w1". Null parts become empty, so an
        // all-null period gives "|".
        return when (rangeType) {
            "this_month", "last_month" -> rangeType.orEmpty()
            else -> "${rangeType.orEmpty()}|${date.orEmpty()}"
        }
    }
}
