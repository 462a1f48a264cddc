/*
 * Draws one tappable row in a lazy list of switch items: an avatar, a name line, a detail line,
 * then a divider. The row reads its item by index from the list. It uses TitleText, SubText and
 * LineColor from the same package for its colours.
 */
package cn.cynetro.tenyear.ui.data

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
fun LazyItemScope.SelfRankSwitchListItem(
    items: List<WholesaleSwitchItem>,
    index: Int,
    onSelect: (WholesaleSwitchItem) -> Unit,
    onDismiss: () -> Unit,
) {
    val item = items[index]
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { onSelect(item); onDismiss() }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        UserAvatar(item.avatar, 40.dp)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column the width left over after the 40dp avatar and the 12dp
        // spacer.
        Column(Modifier.weight(1f)) {
            Text(
                buildString {
                    // A null nickname becomes empty, so a self row with no nickname shows only the
                    // self marker.
                    append(item.nickname.orEmpty())
                    // Only an explicit true adds the marker; null and false leave the name
                    // unchanged.
                    if (item.isSelf == true) append("（自己）")
                },
                color = TitleText,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
            Text(
                listOfNotNull(item.inviteCode, item.agentLevelName).joinToString(" · "),
                color = SubText,
                fontSize = 12.sp,
            )
        }
    }
    // This divider has no horizontal padding, so it spans the full width of the row.
    HorizontalDivider(thickness = 0.5.dp, color = LineColor)
}
