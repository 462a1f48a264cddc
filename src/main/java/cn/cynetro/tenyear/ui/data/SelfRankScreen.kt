package cn.cynetro.tenyear.ui.data

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.cynetro.tenyear.data.model.WholesaleRankItem
import cn.cynetro.tenyear.ui.components.UserAvatar

@Composable
fun SelfRankRoute(onBack: () -> Unit) {}

/** One ranked wholesaler: rank, avatar, nickname with invite code and level, then sales and orders. */
@Composable
internal fun SelfRankItemRow(item: WholesaleRankItem, rank: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = rank.toString(),
            modifier = Modifier.width(36.dp),
            color = SubText,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
        UserAvatar(avatarUrl = item.avatar, size = 40.dp)
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.nickname.orEmpty().ifBlank { "—" },
                color = TitleText,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = listOfNotNull(item.inviteCode, item.levelBadge).joinToString(" · "),
                color = SubText,
                fontSize = 12.sp
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(
                text = formatWholesaleMoney(item.salesAmount),
                color = TitleText,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = "${formatWholesaleCount(item.orderCount)}单",
                color = SubText,
                fontSize = 12.sp
            )
        }
    }
}
