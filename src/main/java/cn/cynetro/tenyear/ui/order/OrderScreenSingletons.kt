/*
 * Provides reusable UI fragments for the order list screen: retry and cancel labels, a
 * delete-order confirmation title and body, and a progress-spinner row shown while more orders
 * load. These values mirror OrderDetailScreenSingletons but live in a separate object, so styling
 * can diverge.
 */
package cn.cynetro.tenyear.ui.order

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object OrderScreenSingletons {
    // Cached to avoid recreating composable lambdas on every recomposition.
    val retryLabel: @Composable RowScope.() -> Unit = @Composable { _: RowScope ->
            Text(
                "重试",
                color = BrandRed,
                fontSize = OrderFontSecondary,
            )
        }

    /**
     * The RowScope receiver is ignored, so the label renders the same in any slot typed as row
     * content, such as Material3 button content.
     */
    val cancelLabel: @Composable RowScope.() -> Unit = @Composable { _: RowScope ->
            Text(
                "取消",
                color = SubText,
                fontSize = 15.sp,
            )
        }

    val deleteConfirmTitle: @Composable () -> Unit = composableLambdaInstance(
        key = 1030939766,
        tracked = false,
        @Composable {
            Text(
                "确认删除订单？",
                color = TitleText,
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    ) as @Composable () -> Unit

    /**
     * This body text differs from the detail screen's version because it also states that deletion
     * cannot be undone.
     */
    val deleteConfirmText: @Composable () -> Unit = composableLambdaInstance(
        key = 801652309,
        tracked = false,
        @Composable {
            Text(
                "删除后不可恢复。截单前可删除，同批次多规格会一并取消并回补库存。",
                color = SubText,
                fontSize = 14.sp,
                lineHeight = 20.sp,
            )
        }
    ) as @Composable () -> Unit

    /**
     * Typed as LazyItemScope content so it can be passed directly to a lazy list item, with the
     * receiver unused. The Box fills the width so that Center alignment puts the spinner mid-row.
     * The 24dp spinner plus 12dp padding above and below gives the row a height of 48dp.
     */
    val loadingMoreRow: @Composable LazyItemScope.() -> Unit = @Composable { _: LazyItemScope ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = BrandRed,
                    strokeWidth = 2.dp,
                )
            }
        }
}
