/*
 * Keeps the close icon and the red retry label as composable lambdas that are created once on the
 * object, so every caller gets the same instance.
 */
package cn.cynetro.tenyear.ui.goods

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object GoodsDetailScreenSingletons {
  val closeIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Close, contentDescription = "关闭")
  }

  /**
   * The RowScope receiver means this can only be invoked inside a row's content.
   */
  val retryLabel: @Composable RowScope.() -> Unit = {
    Text(text = "重试", color = BrandRed)
  }
}
