/*
 * Renders one row of a switchable user list inside a lazy list, built from a fixed item list and
 * two callbacks. The caller creates the instance with the list and callbacks, then invokes it per
 * index. Tapping a row reports that item through onSelect and then calls onDismiss. Each row shows
 * an avatar, a name line and a detail line, followed by a divider.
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

/**
 * Holds the list that row indices refer to, so the lazy list must be sized from this same list.
 */
internal class WholesaleSwitchItemContent(
    private val items: List<WholesaleSwitchItem>,
    private val onSelect: (WholesaleSwitchItem) -> Unit,
    private val onDismiss: () -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Index must be within items, otherwise this throws IndexOutOfBoundsException.
        val item = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // Selection is delivered before dismissal, so the handler sees the item while
                    // the sheet is still open.
                    onSelect(item)
                    onDismiss()
                }
                .padding(
                    horizontal = 16.dp,
                    vertical = 12.dp,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            UserAvatar(
                avatarUrl = item.avatar,
                size = 40.dp,
            )
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = buildString {
                        append(item.nickname.orEmpty())
                        // isSelf is nullable, so a null flag is treated as not self and no marker
                        // is appended.
                        if (item.isSelf == true) append("（自己）")
                    },
                    fontSize = 15.sp,
                    color = TitleText,
                    fontWeight = FontWeight.Medium,
                )
                // Null fields are dropped before joining, so the separator appears only between
                // present values; for example, inviteCode "A1" with no level name gives "A1", and
                // both null gives an empty line.
                Text(
                    text = listOfNotNull(
                        item.inviteCode,
                        item.agentLevelName,
                    ).joinToString(" · "),
                    fontSize = 12.sp,
                    color = SubText,
                )
            }
        }
        // Drawn after every row, the last one included.
        HorizontalDivider(
            color = LineColor,
            thickness = 0.5.dp,
        )
    }
}
