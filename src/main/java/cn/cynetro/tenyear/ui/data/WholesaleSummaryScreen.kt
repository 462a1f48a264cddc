package cn.cynetro.tenyear.ui.data

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.cynetro.tenyear.data.model.WholesaleDetailItem

@Composable
fun WholesaleSummaryRoute(onBack: () -> Unit) {}

/** One detail row: who (nickname, level, invite code), then orders, submitted amount and brand discount. */
@Composable
internal fun DetailRow(item: WholesaleDetailItem) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        Text(
            text = item.nickname.orEmpty().ifBlank { "—" },
            color = TitleText,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // Null parts are dropped, so " · " only joins the values present.
        Text(
            text = listOfNotNull(item.levelText, item.inviteCode).joinToString(" · "),
            color = SubText,
            fontSize = 12.sp
        )
        Spacer(Modifier.height(8.dp))
        Row(modifier = Modifier.fillMaxWidth()) {
            DetailMetric("单数", formatWholesaleCount(item.orderCount), Modifier.weight(1f))
            DetailMetric("上交金额", formatWholesaleMoney(item.amountSubmit), Modifier.weight(1f))
            DetailMetric("品牌优惠", formatWholesaleMoney(item.brandDiscount), Modifier.weight(1f))
        }
    }
}

@Composable
private fun DetailMetric(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier = modifier, horizontalAlignment = Alignment.Start) {
        Text(text = value, color = TitleText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
        Text(text = label, color = SubText, fontSize = 12.sp)
    }
}
