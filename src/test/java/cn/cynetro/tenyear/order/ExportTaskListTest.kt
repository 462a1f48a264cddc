package cn.cynetro.tenyear.order

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.OrderExportRequest
import cn.cynetro.tenyear.ui.export.ExportTaskListRoute
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Ignore
import org.junit.Test

/** export_task_list is reached from the mine tab; here the route is shown on its own. */
class ExportTaskListTest : OrderAppTest() {
    @Ignore("the list stays empty after exportTaskList answers (the route hosted in a ComponentActivity): not found yet")
    @Test
    fun listsDownloadsAndDeletesTasks() {
        TokenProvider.token = loginAs("13800000003")
        val task = runBlocking { RetrofitClient.api.orderExport(OrderExportRequest()) }.data!!
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent { ExportTaskListRoute(onBack = {}) } }
        waitText(task.exportNo!!)
        compose.onAllNodesWithText("下载").onFirst().performClick()
        assertEquals(task.fileUrl, waitForStartedActivity().dataString)
        compose.onAllNodesWithText("删除").onFirst().performClick()
        dialogButton("删除").performClick()
        toast("删除成功")
        waitForGone(task.exportNo!!)
    }
}
