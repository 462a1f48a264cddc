/*
 * Builds the tap action for one switch sheet entry, which hands the bound item to the selection
 * callback and then closes the sheet.
 */
package cn.cynetro.tenyear.ui.data

import cn.cynetro.tenyear.data.model.WholesaleSwitchItem

/** 选中某一项后关闭切换面板。 */
internal class TeamPerfSwitchSheetSelectAction(
    private val onSelect: (WholesaleSwitchItem) -> Unit,
    private val item: WholesaleSwitchItem,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Selection runs before dismissal, so the choice is delivered while the sheet is still
        // open.
        onSelect(item)
        onDismiss()
    }
}
