package cn.cynetro.tenyear.account

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import cn.cynetro.tenyear.data.session.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Test

/** Switch account from settings: the saved accounts, switching, removing one, the way to add one. */
class SwitchAccountTest : AccountAppTest() {

    @Test
    fun switchesRemovesAndAddsAccounts() {
        val tokenA = newUser("13600000501", "切换甲")
        newUser("13600000502", "切换乙")
        val scenario = launchAt("settings")
        waitForText("切换乙")
        click("切换账号")
        waitForText("切换甲")
        waitForText("当前账号")

        click("切换甲")
        toast("已切换账号")
        val session = SessionManager(context)
        assertEquals(tokenA, session.getToken())
        assertEquals("13600000501", session.getUser()?.mobile)

        pressBack(scenario)
        waitForText("切换乙")
        compose.onNodeWithContentDescription("移除账号").performClick()
        click("确认")
        toast("已移除该账号")
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("切换乙")).fetchSemanticsNodes().isEmpty() }

        // adding one opens the add-account login page (login_add, the login page's own tests cover logging in)
        click("添加账号")
        waitForText("欢迎登录")
    }
}
