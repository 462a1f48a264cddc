package cn.cynetro.tenyear.ui.theme

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

private val BrandRed = Color(0xFFF43636)

@Composable
fun TenYearShopAppTheme(dynamicColor: Boolean = true, content: @Composable () -> Unit) {
    val colorScheme = if (dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        dynamicLightColorScheme(LocalContext.current)
    } else {
        lightColorScheme(primary = BrandRed, secondary = BrandRed, background = Color.White, surface = Color.White)
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
