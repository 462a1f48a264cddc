/*
 * Holds the composable lambdas for the address list screen and its delete confirmation dialog as
 * vals of one object, so each is built once and reused as the same instance on every
 * recomposition. The receivers set where each may go: the footer inside a lazy list item, the two
 * button labels inside a RowScope such as a button's content, and the title and message in plain
 * composable slots. None handles clicks or holds state, so what confirm and cancel do is set
 * wherever these labels are placed.
 */
package cn.cynetro.tenyear.ui.address

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object AddressListScreenSingletons {
    // Round back button shown in the top bar
    val backButton: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(Color(0xFFF2F2F2)),
            contentAlignment = Alignment.Center,
        ) {
            // This uses the same 32 dp circle and 18 dp icon as the edit screen's back button, so
            // 7 dp of background shows on each side. The contentDescription string is the text
            // that accessibility services read aloud.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回",
                tint = TitleText,
                modifier = Modifier.size(18.dp)
            )
        }
    }
    // Footer at the end of the address list
    val listEndFooter: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "已经到底了～",
            color = SubText,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            fontSize = 13.sp
        )
    }
    // Delete dialog: confirm button label
    val deleteConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "删除",
            color = Color(0xFFF43636)
        )
    }
    // Delete dialog: dismiss button label
    val deleteCancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }
    // Delete dialog: title
    val deleteDialogTitle: @Composable () -> Unit = {
        Text(text = "删除地址")
    }
    // Delete dialog: message
    val deleteDialogText: @Composable () -> Unit = {
        Text(text = "确定删除该收货地址吗？")
    }
}
