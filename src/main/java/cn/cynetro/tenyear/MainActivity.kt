package cn.cynetro.tenyear

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so the first window is created with it.
        setTheme(R.style.Theme_TenYearShopApp)
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            TenYearApp()
        }
    }
}
