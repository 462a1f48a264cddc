/*
 * Draws the member at the given index of the held list as a WholesaleMemberRow. Below it is a
 * 0.5dp divider in LineColor, inset 72dp from the start. An index outside the list throws from the
 * lookup.
 */
package cn.cynetro.tenyear.ui.mine

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.cynetro.tenyear.data.model.WholesaleMemberItem

/** 单行内容含分隔线。 */
internal class WholesaleMemberItemContent(
    private val items: List<WholesaleMemberItem>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val member = items[index]
        WholesaleMemberRow(member)
        HorizontalDivider(
            modifier = Modifier.padding(start = 72.dp),
            thickness = 0.5.dp,
            color = LineColor
        )
    }
}
