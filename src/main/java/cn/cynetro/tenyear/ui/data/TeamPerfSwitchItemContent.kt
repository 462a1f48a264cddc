/*
 * Draws one tappable row of a lazy list of wholesale switch items. The class holds the list and
 * two callbacks, and its invoke operator builds the row for a given index: an avatar, then a name
 * line and a detail line, then a thin divider. A tap passes the row's item to onSelect and then
 * calls onDismiss.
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

private class TeamPerfSwitchItemContent(
    private val items: List<WholesaleSwitchItem>,
    private val onSelect: (WholesaleSwitchItem) -> Unit,
    private val onDismiss: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, otherwise this throws.
        val item = items[index]
        // The item is handed to onSelect before onDismiss runs, so the choice is reported before
        // the dismiss callback acts.
        Row(modifier = Modifier.fillMaxWidth().clickable {
            onSelect(item)
            onDismiss()
        }.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically) {
            UserAvatar(avatarUrl = item.avatar, size = 40.dp)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column the width left after the 40dp avatar and the 12dp
            // spacer.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = buildString { append(item.nickname.orEmpty()); if (item.isSelf == true) append("（自己）") },
                    color = TitleText,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium
                )
                Text(
                    text = listOfNotNull(item.inviteCode, item.agentLevelName).joinToString(" · "),
                    color = SubText,
                    fontSize = 12.sp
                )
            }
        }
        HorizontalDivider(thickness = 0.5.dp, color = LineColor)
    }
}
