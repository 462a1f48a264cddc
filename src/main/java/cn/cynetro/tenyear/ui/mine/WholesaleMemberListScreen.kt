package cn.cynetro.tenyear.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.cynetro.tenyear.data.model.WholesaleMemberItem
import cn.cynetro.tenyear.ui.components.UserAvatar

internal val LineColor = Color(0xFFEEEEEE)

/** 直属 / 团队批发会员列表。 */
@Composable
fun WholesaleMemberListRoute(
    type: WholesaleMemberListType,
    onBack: () -> Unit,
) {}

/**
 * One member: a 44dp avatar, so with 16dp padding and a 12dp gap the text starts at 72dp, where
 * the divider below the row starts.
 */
@Composable
internal fun WholesaleMemberRow(m: WholesaleMemberItem) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        UserAvatar(avatarUrl = m.avatar, size = 44.dp)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = m.nickname.orEmpty().ifBlank { m.mobile.orEmpty() },
                color = Color(0xFF222222),
                fontSize = 15.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = listOfNotNull(m.mobile?.takeIf { it.isNotBlank() }, m.agentLevelName?.takeIf { it.isNotBlank() })
                    .joinToString("  "),
                color = Color(0xFF888888),
                fontSize = 12.sp,
                maxLines = 1,
            )
        }
    }
}
