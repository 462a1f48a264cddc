package cn.cynetro.tenyear.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import cn.cynetro.tenyear.data.api.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
    @Test
    fun editReportLeavesForTheReportForm() {
        loginWithOrders("13800000008", "改报单")
        openOrderTab("改报单")
        compose.onAllNodesWithText("修改报单").onFirst().performClick()
        waitForGone("待截单")
    }
}
