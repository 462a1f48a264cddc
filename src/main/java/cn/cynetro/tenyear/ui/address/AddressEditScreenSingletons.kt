/*
 * Holds the address edit screen's composable lambdas as vals of one object, so each lambda is
 * built once and callers pass the same instance on every recomposition rather than a fresh one.
 * Neither lambda takes parameters or holds state. Callers place them into their own slots, and the
 * placeholder row works only as the content of a lazy list item.
 */
package cn.cynetro.tenyear.ui.address

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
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

internal object AddressEditScreenSingletons {
    // Round back button shown in the top bar
    val backButton: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(Color(0xFFF2F2F2)),
            contentAlignment = Alignment.Center,
        ) {
            // The 18 dp icon is centred in the 32 dp circle, which leaves (32 - 18) / 2 = 7 dp of
            // grey on each side. The clip comes before the background so the fill takes the circle
            // shape.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回",
                tint = TitleText,
                modifier = Modifier.size(18.dp)
            )
        }
    }
    /**
     * The LazyItemScope receiver lets this run only as a lazy list item's content. The dash spans
     * the full row width and is centred.
     */
    val placeholderRow: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "-",
            color = Placeholder,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 14.dp),
            fontSize = 15.sp
        )
    }
}
