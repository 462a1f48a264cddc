/*
 * Walks the switch-account page from settings with three accounts made on the test back end. Two
 * of them are logged in through newUser and the third is only created. The test switches to the
 * first and checks the stored token and user, removes the second, and adds the third through the
 * add-account login page. A token is taken from newUser only where the test compares it later.
 */
package cn.cynetro.tenyear.account

import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import cn.cynetro.tenyear.data.session.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Test

/** Switch account from settings: the saved accounts, switching, removing one, the way to add one. */
class SwitchAccountTest : AccountAppTest() {

    @Test
    fun switchesRemovesAndAddsAccounts() {
        val tokenA = newUser("13600000501", "切换甲")
        newUser("13600000502", "切换乙")
        newUser("13600000503", "切换丙", login = false)
        val scenario = launchAt("settings")
        waitForText("切换乙")
        click("切换账号")
        waitForText("切换甲")
        waitForText("当前账号")

        click("切换甲")
        toast("已切换账号")
        val session = SessionManager(context)
        // Switching stores the first account's own token, the one its login returned.
        assertEquals(tokenA, session.getToken())
        assertEquals("13600000501", session.getUser()?.mobile)

        pressBack(scenario)
        waitForText("切换乙")
        compose.onNodeWithContentDescription("移除账号").performClick()
        click("确认")
        toast("已移除该账号")
        // Waits until no node shows the removed account's name.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("切换乙")).fetchSemanticsNodes().isEmpty() }

        // adding one logs in on the add-account login page (login_add), which then opens the mine tab
        click("添加账号")
        waitForText("欢迎登录")
        // The agreement line is scrolled into view first, then touched at its left edge; this.
        // makes the touch scope's click(Offset) explicit, not the class's click(text).
        compose.onNodeWithText("我已阅读并同意", substring = true).performScrollTo().performTouchInput { this.click(centerLeft.copy(x = 4f)) }
        fill(0, "13600000503")
        fill(1, "123456")
        click("登录")
        waitForText("切换丙")
        // The current user is now the third account, which was only ever created before.
        assertEquals("13600000503", SessionManager(context).getUser()?.mobile)
    }
}
