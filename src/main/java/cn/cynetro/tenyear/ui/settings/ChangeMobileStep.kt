/*
 * Steps of the change-mobile flow; ChangeMobileUiState starts at VERIFY_OLD by default.
 */
package cn.cynetro.tenyear.ui.settings

enum class ChangeMobileStep {
    VERIFY_OLD,
    BIND_NEW
}
