/*
 * Holds fixed Compose content for the after-sale management screen: three text labels with a
 * RowScope receiver, a title, a back icon, a filter icon and a loading row with a LazyItemScope
 * receiver. Each piece is a private property built once, when the object is first used, and its
 * getter returns that same instance on every call. Callers can therefore pass a getter's result
 * straight into a slot parameter, and no new lambda is created on each recomposition.
 */
package cn.cynetro.tenyear.ui.order

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.FilterList
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Composable lambdas shared by the after-sale management screen. */
internal object AftersaleManageScreenSingletons {
    /**
     * The RowScope receiver lets this label fill the content slot of a Material3 button; it is
     * drawn in BrandRed, while the reset and cancel labels use SubText.
     */
    private val confirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "确定",
            color = BrandRed
        )
    }

    /**
     * Returns the stored lambda rather than building a new one, so repeated calls are identical by
     * reference.
     */
    internal fun getConfirmLabel(): @Composable RowScope.() -> Unit {
        return confirmLabel
    }

    private val resetLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "重置",
            color = SubText
        )
    }

    internal fun getResetLabel(): @Composable RowScope.() -> Unit {
        return resetLabel
    }

    private val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "取消",
            color = SubText
        )
    }

    internal fun getCancelLabel(): @Composable RowScope.() -> Unit {
        return cancelLabel
    }

    private val filterTitle: @Composable () -> Unit = {
        Text("筛选售后")
    }

    internal fun getFilterTitle(): @Composable () -> Unit {
        return filterTitle
    }

    private val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回"
        )
    }

    internal fun getBackIcon(): @Composable () -> Unit {
        return backIcon
    }

    /**
     * The fixed dark gray tint replaces the icon's inherited content color, which the back icon
     * keeps.
     */
    private val filterIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.FilterList,
            contentDescription = "筛选",
            tint = Color(0xFF333333)
        )
    }

    internal fun getFilterIcon(): @Composable () -> Unit {
        return filterIcon
    }

    /**
     * The LazyItemScope receiver fits this into a lazy list item slot; the box spans the row width
     * with 12.dp padding on every side, so the 24.dp spinner sits centered.
     */
    private val loadingMoreRow: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = BrandRed,
                strokeWidth = 2.dp
            )
        }
    }

    internal fun getLoadingMoreRow(): @Composable LazyItemScope.() -> Unit {
        return loadingMoreRow
    }
}
