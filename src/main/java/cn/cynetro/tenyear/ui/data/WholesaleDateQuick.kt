/*
 * Lists the two quick month presets offered by the date filter.
 */
package cn.cynetro.tenyear.ui.data

enum class WholesaleDateQuick {
    THIS_MONTH,
    LAST_MONTH,
}
