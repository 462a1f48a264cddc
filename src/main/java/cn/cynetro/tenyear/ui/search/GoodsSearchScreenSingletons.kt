/*
 * Holds the search screen's fixed Compose snippets as lambda fields of one object. Each is built
 * once when the object initializes, and every caller reads that same instance until something
 * reassigns the var. @JvmField exposes each one as a plain field with no getter or setter. The
 * receiver type decides where a lambda fits: LazyItemScope for lazy-list item content, RowScope
 * for Material button content, and none for icon slots. Colors come from the groupbuy theme
 * values.
 */
package cn.cynetro.tenyear.ui.search

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.cynetro.tenyear.ui.groupbuy.BrandRed
import cn.cynetro.tenyear.ui.groupbuy.HintGray
import cn.cynetro.tenyear.ui.groupbuy.SubText

internal object GoodsSearchScreenSingletons {
    @JvmField
    internal var loadingMoreFooter: @Composable LazyItemScope.() -> Unit = @Composable {
        // Full-width centered row with 12dp padding around a 24dp spinner drawn with a 2dp stroke
        // in BrandRed.
        Box(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                strokeWidth = 2.dp,
                color = BrandRed,
            )
        }
    }

    @JvmField
    internal var deleteHistoryIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Outlined.Close,
            contentDescription = "删除",
            modifier = Modifier.size(14.dp),
            tint = HintGray,
        )
    }

    @JvmField
    internal var backIcon: @Composable () -> Unit = @Composable {
        // The AutoMirrored arrow flips in right-to-left layouts; with no size modifier, Icon's
        // default size applies.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = Color(0xFF333333)
        )
    }

    @JvmField
    internal var searchLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "搜索", color = BrandRed, fontSize = 15.sp)
    }

    @JvmField
    internal var clearHistoryLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "清空", color = SubText, fontSize = 14.sp)
    }

    @JvmField
    internal var retryLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "重试", color = BrandRed)
    }
}
