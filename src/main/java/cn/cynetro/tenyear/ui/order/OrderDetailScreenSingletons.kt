/*
 * Holds fixed UI pieces for the order detail screen: retry and cancel labels, a delete-order
 * confirmation title and body, and a back-arrow icon. Each value is built once, when the object is
 * first used, and is then handed to whatever slot the screen code fills with it.
 */
package cn.cynetro.tenyear.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object OrderDetailScreenSingletons {
    // Cached to avoid recreating composable lambdas on every recomposition.
    val retryLabel: @Composable RowScope.() -> Unit = @Composable { _: RowScope ->
            Text(
                "重试",
                color = BrandRed,
            )
        }

    /**
     * Matches OrderScreenSingletons.cancelLabel in colour and 15sp size, but the two are separate
     * values, so a style change to one does not reach the other.
     */
    val cancelLabel: @Composable RowScope.() -> Unit = @Composable { _: RowScope ->
            Text(
                "取消",
                color = SubText,
                fontSize = 15.sp,
            )
        }

    /**
     * Its key differs from every other composableLambdaInstance key in these order objects.
     */
    val deleteConfirmTitle: @Composable () -> Unit = composableLambdaInstance(
        key = 540723679,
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

    val deleteConfirmText: @Composable () -> Unit = composableLambdaInstance(
        key = 1835142526,
        tracked = false,
        @Composable {
            Text(
                "截单前可删除。若该订单含多个规格，将一并取消并回补库存。",
                color = SubText,
                fontSize = 14.sp,
                lineHeight = 20.sp,
            )
        }
    ) as @Composable () -> Unit

    /**
     * The contentDescription is what accessibility services announce for the arrow, and the tint
     * is fixed black rather than taken from the theme.
     */
    val backIcon: @Composable () -> Unit = composableLambdaInstance(
        key = 178897507,
        tracked = false,
        @Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回",
                tint = Color.Black,
            )
        }
    ) as @Composable () -> Unit
}
