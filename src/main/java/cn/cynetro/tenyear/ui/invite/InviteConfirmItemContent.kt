/*
 * Renders the invite row at an index, followed by a thin light-gray divider.
 */
package cn.cynetro.tenyear.ui.invite

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import cn.cynetro.tenyear.data.model.InviteeInfo

/** 邀请列表项布局 */
internal class InviteConfirmItemContent(
    private val items: List<InviteeInfo>,
    private val onItemClick: (InviteeInfo) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val item = items[index]
        // A click reaches onItemClick only when displayStatus() is 1; rows in other states ignore
        // taps.
        InviteeRow(
            item = item,
            onClick = { if (item.displayStatus() == 1) onItemClick(item) },
        )
        HorizontalDivider(thickness = 0.6.dp, color = Color(0xFFF0F0F0))
    }
}
