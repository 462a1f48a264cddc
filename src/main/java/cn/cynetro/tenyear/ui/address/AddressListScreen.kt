package cn.cynetro.tenyear.ui.address

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.cynetro.tenyear.data.model.AddressItem

internal val SubText = Color(0xFF999999)

/** 收货地址列表：搜索、编辑、删除。 */
@Composable
fun AddressListRoute(
    onBack: () -> Unit,
    onAdd: () -> Unit,
    onEdit: (Int) -> Unit,
) {}

/**
 * One address: name and mobile, the full address, then 编辑 and 删除. While [deleting] a spinner
 * takes the place of 删除.
 */
@Composable
internal fun AddressCard(
    item: AddressItem,
    deleting: Boolean,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White)
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = item.name.orEmpty(), color = TitleText, fontSize = 16.sp)
            Spacer(Modifier.width(12.dp))
            Text(text = item.mobile.orEmpty(), color = SubText, fontSize = 14.sp)
            if (item.isDefault == 1) {
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "默认",
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color(0xFFF43636))
                        .padding(horizontal = 6.dp, vertical = 1.dp),
                    color = Color.White,
                    fontSize = 11.sp,
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(text = item.fullAddressText(), color = TitleText, fontSize = 14.sp)
        Spacer(Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "编辑",
                modifier = Modifier.clickable(onClick = onEdit).padding(horizontal = 8.dp, vertical = 4.dp),
                color = TitleText,
                fontSize = 14.sp,
            )
            if (deleting) {
                CircularProgressIndicator(
                    modifier = Modifier.padding(horizontal = 8.dp).size(16.dp),
                    color = SubText,
                    strokeWidth = 2.dp,
                )
            } else {
                Text(
                    text = "删除",
                    modifier = Modifier.clickable(onClick = onDelete).padding(horizontal = 8.dp, vertical = 4.dp),
                    color = SubText,
                    fontSize = 14.sp,
                )
            }
        }
    }
}
