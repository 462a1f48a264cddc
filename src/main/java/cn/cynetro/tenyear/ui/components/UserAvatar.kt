/*
 * Draws a circular user avatar: Coil loads the link from MediaUrl.resolve into a cropped circle,
 * and a red disc with white text stands in when no usable link exists. A failure flag kept in
 * composition and tied to the resolved link switches to the text once a load reports an error.
 */
package cn.cynetro.tenyear.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.cynetro.tenyear.util.MediaUrl
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * Also fills the clipped circle behind the image, showing wherever the image draws nothing.
 */
private val AvatarRed = Color(0xFFF43636)

/**
 * 用户头像。头像链接为空或加载失败时显示红色圆底上居中的白色 "ai" 占位。
 */
@Composable
fun UserAvatar(
    avatarUrl: String?,
    size: Dp = 56.dp,
    modifier: Modifier = Modifier,
) {
    // Resolution reruns only when avatarUrl changes, not on every recomposition.
    val url = remember(avatarUrl) { MediaUrl.resolve(avatarUrl) }
    // Keyed on url, so a new link clears an earlier error and is loaded again.
    var failed by remember(url) { mutableStateOf(false) }

    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(AvatarRed),
        contentAlignment = Alignment.Center,
    ) {
        // Blank links are treated like null.
        if (!url.isNullOrBlank() && !failed) {
            val context = LocalContext.current
            AsyncImage(
                model = ImageRequest.Builder(context).data(url).crossfade(true).build(),
                contentDescription = null,
                modifier = Modifier.size(size).clip(CircleShape),
                contentScale = ContentScale.Crop,
                onError = { failed = true },
            )
        } else {
            // Text scales with the avatar: at the default 56 dp it is 56 × 0.32 = 17.92 sp.
            Text(
                text = "ai",
                color = Color.White,
                fontSize = (size.value * 0.32f).sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}
