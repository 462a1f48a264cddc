/*
 * Renders one row of the switch list: an avatar, a nickname line and a detail line, followed by a
 * thin divider. Tapping the row passes the item to onSelect and then calls onDismiss, so the
 * selection is delivered before the close request.
 */
package cn.cynetro.tenyear.ui.data

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.cynetro.tenyear.data.model.WholesaleSwitchItem
import cn.cynetro.tenyear.ui.components.UserAvatar

@Composable
internal fun LazyItemScope.SwitchWholesaleItem(
    items: List<WholesaleSwitchItem>,
    index: Int,
    onSelect: (WholesaleSwitchItem) -> Unit,
    onDismiss: () -> Unit,
) {
    // index must lie within items, or this lookup throws.
    val item = items[index]
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { onSelect(item); onDismiss() }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        UserAvatar(item.avatar, 40.dp)
        Spacer(Modifier.width(12.dp))
        // Weight 1f gives the text column whatever width is left after the 40dp avatar and 12dp
        // spacer.
        Column(Modifier.weight(1f)) {
            // A null nickname becomes empty, and the suffix is added only when isSelf is exactly
            // true. A null or false isSelf adds nothing.
            Text(
                (item.nickname ?: "") + if (item.isSelf == true) "（自己）" else "",
                color = TitleText,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
            // Null fields are dropped before joining. For example, code "A1" with a null level
            // shows just "A1", and both null gives an empty line.
            Text(
                listOfNotNull(item.inviteCode, item.agentLevelName).joinToString(" · "),
                color = SubText,
                fontSize = 12.sp,
            )
        }
    }
    HorizontalDivider(thickness = 0.5.dp, color = LineColor)
}
