package cn.cynetro.tenyear.account

import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import java.time.Duration
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Deregistration from settings: read the agreement through its countdown, apply, see it pending, cancel. */
class DeregisterTest : AccountAppTest() {

    @Test
    fun appliesAfterTheCountdownThenCancels() {
        newUser("13600000201", "注销甲")
        launchAt("settings")
        waitForText("注销甲")
        click("注销账号")
        waitForText("账号注销协议")
        // the reading countdown: time passes a second at a time until the button opens
        compose.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            compose.onAllNodesWithText("我已阅读并同意，申请注销").fetchSemanticsNodes().isNotEmpty()
        }
        click("我已阅读并同意，申请注销")
        waitForText("确认提交注销申请？")
        click("确认申请")
        waitForText("注销申请处理中")
        waitForText("生效时间：", substring = true)
        click("撤销注销申请")
        toast("已撤销注销申请")
        waitForText("注销账号")
    }
}
