package cn.cynetro.tenyear.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Apps
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.LocalOffer
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

private val MainTabs: List<Pair<String, ImageVector>> = listOf(
    "团品" to Icons.Outlined.LocalOffer,
    "全部" to Icons.Outlined.Apps,
    "数据" to Icons.Outlined.BarChart,
    "订单" to Icons.AutoMirrored.Outlined.ReceiptLong,
    "我的" to Icons.Outlined.Person,
)

/** 五个主 tab 的底栏；点击把 tab 名交给 onTabClick（MainActivity 的 navigateMainTab） */
@Composable
fun MainBottomTabBar(currentTab: String, onTabClick: (String) -> Unit) {
    NavigationBar(containerColor = Color.White) {
        MainTabs.forEach { (label, icon) ->
            NavigationBarItem(
                selected = label == currentTab,
                onClick = { onTabClick(label) },
                icon = { Icon(icon, contentDescription = null) },
                label = { Text(label) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = Color(0xFFF43636),
                    selectedTextColor = Color(0xFFF43636),
                    indicatorColor = Color(0xFFFFE5E5),
                ),
            )
        }
    }
}
