/*
 * Supplies one cached close icon for the order filter sheet. It is tinted with the package's
 * SubText colour and carries an accessibility label, and it is built once on first access and
 * shared by every caller.
 */
package cn.cynetro.tenyear.ui.order

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

internal object OrderFilterSheetSingletons {
    // Cached to avoid recreating composable lambdas on every recomposition.
    val closeIcon: @Composable () -> Unit = composableLambdaInstance(
        key = -573094313,
        tracked = false,
        @Composable {
            Icon(
                imageVector = Icons.Outlined.Close,
                contentDescription = "关闭",
                tint = SubText,
            )
        }
    ) as @Composable () -> Unit
}
