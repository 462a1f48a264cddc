/*
 * Holds reusable composable lambdas for the report order screen: a back arrow, two identical close
 * icons, a loading row and a dash placeholder row. As object fields, each lambda is built once
 * rather than on every recomposition, so callers always get the same instance. The two row lambdas
 * take LazyItemScope as their receiver, so they can be passed straight to a lazy list's item
 * block.
 */
package cn.cynetro.tenyear.ui.report

import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ReportOrderScreenSingletons {
    /**
     * The content description is the Chinese word for "back", read out by accessibility services.
     */
    internal val arrowBackIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = TitleText,
        )
    }
    internal val closeIconFirst: @Composable () -> Unit = {
        Icon(
            Icons.Outlined.Close,
            contentDescription = "关闭"
        )
    }
    /**
     * Centres a 22 dp spinner with a 2 dp stroke across the full row width, inside 12 dp padding.
     */
    internal val loadingItem: @Composable (LazyItemScope.() -> Unit) = {
        Box(
            Modifier
                .fillMaxWidth()
                .padding(12.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = BrandRed,
                strokeWidth = 2.dp,
            )
        }

    }
    internal val closeIconSecond: @Composable () -> Unit = {
        Icon(
            Icons.Outlined.Close, contentDescription = "关闭"
        )
    }
    /**
     * Shows a single dash centred across the row, with 14 dp of vertical padding.
     */
    internal val placeholderItem: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            "-",
            Modifier
                .fillMaxWidth()
                .padding(vertical = 14.dp),
            color = Placeholder,
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
        )

    }
}
