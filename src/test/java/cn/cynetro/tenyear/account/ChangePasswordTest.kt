/*
 * Tests the change-password form in settings. openForm makes a new account with password 123456,
 * opens settings, and fills the old and new password; each test then fills the confirmation. One
 * test checks that a mismatch is refused and that a match logs the user out; the other turns the
 * back end's relogin flag off and expects the session to stay.
 */
package cn.cynetro.tenyear.account

import androidx.compose.ui.test.hasText
import cn.cynetro.tenyear.TestBackend
import cn.cynetro.tenyear.data.session.SessionManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Change password from settings, and the need_relogin rule. */
class ChangePasswordTest : AccountAppTest() {

    private fun openForm(mobile: String, nickname: String) {
        newUser(mobile, nickname)
        launchAt("settings")
        waitForText(nickname)
        click("修改密码")
        waitForText("原密码")
        fill("原密码", "123456")
        fill("新密码（至少 6 位）", "654321")
    }

    @Test
    fun refusesAMismatchThenSendsTheUserToLogin() {
        openForm("13600000401", "改密甲")
        // 654320 differs from the new password only in its last digit, so the form refuses it with
        // the mismatch toast.
        fill("确认新密码", "654320")
        click("确认修改")
        toast("两次输入的新密码不一致")
        fill("确认新密码", "654321", clear = true)
        click("确认修改")
        waitForText("欢迎登录")
        assertFalse(SessionManager(context).isLoggedIn())
        // Logging in with 654321 shows the change reached the back end.
        loginAs("13600000401", "654321")
    }

    @Test
    fun staysLoggedInWhenTheBackEndSaysNoRelogin() {
        TestBackend.control("POST", "passwordNeedsRelogin?value=false")
        try {
            openForm("13600000402", "改密乙")
            fill("确认新密码", "654321")
            click("确认修改")
            toast("密码已修改")
            compose.waitForIdle()
            assertTrue(compose.onAllNodes(hasText("欢迎登录")).fetchSemanticsNodes().isEmpty())
            assertTrue(SessionManager(context).isLoggedIn())
        } finally {
            // Restores the relogin flag so that later tests sharing the back end see the default
            // again.
            TestBackend.control("POST", "passwordNeedsRelogin?value=true")
        }
    }
}
