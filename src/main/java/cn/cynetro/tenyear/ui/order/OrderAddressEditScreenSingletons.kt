/*
 * Holds fixed Compose content for the order address edit screen: a back button drawn as a round
 * gray badge and a dash placeholder row for a lazy list. Each lambda is built once as a private
 * property, and its getter returns that same instance, so slot parameters get the same value on
 * every recomposition.
 */
package cn.cynetro.tenyear.ui.order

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

/** Composable lambdas shared by the order address edit screen. */
internal object OrderAddressEditScreenSingletons {
    /**
     * Clip comes before background, so the light gray fill is cut to the 32.dp circle; the 18.dp
     * arrow is centered inside it and tinted with TitleText.
     */
    private val backButton: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(Color(0xFFF2F2F2)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回",
                modifier = Modifier.size(18.dp),
                tint = TitleText
            )
        }
    }

    internal fun getBackButton(): @Composable () -> Unit {
        return backButton
    }

    /**
     * Draws one centered dash in the Placeholder color across the full row width, with 14.dp of
     * padding above and below.
     */
    private val placeholderRow: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "-",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 14.dp),
            color = Placeholder,
            fontSize = 15.sp,
            textAlign = TextAlign.Center
        )
    }

    internal fun getPlaceholderRow(): @Composable LazyItemScope.() -> Unit {
        return placeholderRow
    }
}
