/*
 * Holds two composable lambdas as properties of nested objects, so each is built once and reused
 * as the same instance; the footer needs a LazyGridItemScope receiver, the label a RowScope one.
 */
package cn.cynetro.tenyear.ui.groupbuy

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object GroupBuyScreenSingletons {
    /**
     * Object properties are initialized once, when this object is first accessed.
     */
    internal object GroupBuyScreenLambdas {
        // Loading indicator shown as a full-width grid item
        internal val loadingMoreFooter: @Composable LazyGridItemScope.() -> Unit = {
            Box(
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                contentAlignment = Alignment.Center,
            ) {
                // A 24 dp indicator centred in a box padded 12 dp on each side gives a footer
                // about 48 dp tall.
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = BrandRed,
                    strokeWidth = 2.dp,
                )
            }
        }

        // Content of the retry button
        internal val retryLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = "重试",
                color = BrandRed,
            )
        }
    }
}
