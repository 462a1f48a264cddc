/*
 * Creates an export task through the API as a seeded user, then opens the mine tab's export-task
 * page and checks the task's row. Download must start an activity whose data is the task's file
 * URL, and delete, after its dialog, must remove the row.
 */
package cn.cynetro.tenyear.order

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.OrderExportRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** export_task_list, reached from the mine tab's 导出任务 entry. */
class ExportTaskListTest : OrderAppTest() {
    @Test
    fun listsDownloadsAndDeletesTasks() {
        // The token is set before the direct API call below, which needs it.
        TokenProvider.token = loginAs("13800000003")
        // An export request with its default arguments; the reply's export number and file URL are
        // what the page must show and open.
        val task = runBlocking { RetrofitClient.api.orderExport(OrderExportRequest()) }.data!!
        launch()
        click("我的")
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("导出任务")
        compose.onNode(hasText("导出任务") and hasClickAction()).performClick()
        // substring = true because the row shows the number inside longer text.
        waitForText(task.exportNo!!, substring = true)
        compose.onAllNodesWithText("下载").onFirst().performClick()
        // The started activity's data string must equal the task's file URL.
        assertEquals(task.fileUrl, waitForStartedActivity().dataString)
        compose.onAllNodesWithText("删除").onFirst().performClick()
        // dialogButton takes the last dialog match, the confirmation that opened on top.
        dialogButton("删除").performClick()
        waitForToast("删除成功")
        waitForGone(task.exportNo!!)
    }
}
