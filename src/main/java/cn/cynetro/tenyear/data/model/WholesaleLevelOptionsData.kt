/*
 * Holds a nullable list of WholesaleLevelOption code and label pairs.
 */
package cn.cynetro.tenyear.data.model

data class WholesaleLevelOptionsData(
    val items: List<WholesaleLevelOption>? = null
)
