/*
 * Drives MainActivity through the Compose test rule from AppTest, from a cold start to the bottom
 * tabs. Each test sets its state before calling launch: a session through loginAs, consent off
 * through launch(consent = false), or the offered version through TestBackend.control. It then
 * waits for texts on screen and checks the stored prefs or session. SessionExpiryTest queues its
 * effects on a StandardTestDispatcher and advances frames by hand so the session collector's
 * resumption runs on the test thread.
 */
package cn.cynetro.tenyear

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import cn.cynetro.tenyear.data.session.AppPrefs
import cn.cynetro.tenyear.data.session.SessionManager
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Test

/** The start, privacy consent, agreements, login, session expiry, the update prompt and the bottom tabs. */
class StartAndLoginTest : AppTest() {

    /**
     * Picks the index-th node that has a set-text action, in tree order; on the login page the
     * tests use 0 for the mobile field and 1 for the password or code field.
     */
    private fun fill(index: Int, text: String) =
        compose.onAllNodes(hasSetTextAction())[index].performTextInput(text)

    /**
     * Touches the agreement line at x = 4 and mid-height, on its left edge, rather than at the
     * centre that performClick would hit.
     */
    private fun agreeToTerms() =
        compose.onNodeWithText("我已阅读并同意", substring = true).performTouchInput { click(centerLeft.copy(x = 4f)) }

    @Test
    fun loggedInStartOpensTheGroupBuyTab() {
        // The session is stored before launch, so the start page is expected to skip login and
        // show the group-buy tab's texts.
        loginAs("13800000003")
        launch()
        waitForText("新品首发")
        compose.onNodeWithText("爆款加开").assertExists()
    }

    @Test
    fun acceptingPrivacyConsentIsKept() {
        launch(consent = false)
        waitForText("不同意")
        // onNodeWithText matches the whole text by default, so "同意" finds the accept button and
        // not "不同意".
        compose.onNodeWithText("同意").performClick()
        // Lets the click's recomposition and the pref write settle before AppPrefs is read.
        compose.waitForIdle()
        assertTrue(AppPrefs(context).privacyConsentAccepted)
        assertTrue(compose.onAllNodes(hasText("不同意")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun decliningPrivacyConsentClosesTheApp() {
        var activity: MainActivity? = null
        // The activity is captured through onActivity so its finishing state can be read after the
        // decline.
        launch(consent = false).onActivity { activity = it }
        waitForText("不同意")
        compose.onNodeWithText("不同意").performClick()
        compose.waitForIdle()
        assertTrue(activity!!.isFinishing)
        assertFalse(AppPrefs(context).privacyConsentAccepted)
    }

    @Test
    fun agreementsOpenFromTheConsentDialogAndTheLoginPage() {
        launch(consent = false)
        waitForText("不同意")
        compose.onNodeWithText("《用户协议》").performClick()
        // substring = false matches the page title exactly, not the dialog's "《用户协议》" link that
        // contains it.
        waitForText("用户协议", substring = false)
        waitForText("欢迎使用", substring = true)
        // Back returns to the consent dialog, which is still shown because consent was never
        // given.
        compose.onNodeWithContentDescription("返回").performClick()
        waitForText("不同意")
        compose.onNodeWithText("《隐私协议》").performClick()
        waitForText("隐私政策")
        waitForText("个人信息", substring = true)
    }

    @Test
    fun passwordLoginChecksFieldsThenOpensTheGroupBuyTab() {
        launch()
        waitForText("欢迎登录")
        agreeToTerms()
        fill(0, "13800000001")
        compose.onNodeWithText("登录").performClick()
        // The empty password is refused with a toast before any wrong-password answer can come
        // from the back end.
        waitForToast("请输入密码")
        fill(1, "wrong-password")
        compose.onNodeWithText("登录").performClick()
        waitForToast("密码错误")
        // performTextInput appends, so without clearing, the field would read
        // "wrong-password123456".
        compose.onAllNodes(hasSetTextAction())[1].performTextClearance()
        fill(1, "123456")
        compose.onNodeWithText("登录").performClick()
        waitForText("新品首发")
        // The session now holds the user who logged in with the right password.
        assertEquals("13800000001", SessionManager(context).getUser()?.mobile)
    }

    @Test
    fun smsLoginSendsACodeThenLogsIn() {
        launch()
        waitForText("欢迎登录")
        agreeToTerms()
        compose.onNodeWithText("验证码登录").performClick()
        fill(0, "13800000004")
        compose.onNodeWithText("获取验证码").performClick()
        // A substring match on the label followed by a space waits until the button's text is no
        // longer the bare label.
        waitForText("获取验证码 ", substring = true)
        // The test back end's control call returns the last SMS for this mobile and scene as JSON,
        // and its data.code is typed in as the user would.
        val code = JsonParser.parseString(TestBackend.control("GET", "lastSms?mobile=13800000004&scene=login"))
            .asJsonObject["data"].asJsonObject["code"].asString
        fill(1, code)
        compose.onNodeWithText("登录").performClick()
        waitForText("新品首发")
        assertTrue(SessionManager(context).isLoggedIn())
    }

    @Test
    fun anOptionalUpdateCanBePostponedAForcedOneCannot() {
        try {
            // Offers 1.0.4 as optional (force=0, min=0), so the prompt shows "立即下载" and a "稍后"
            // choice.
            TestBackend.control("POST", "version?code=104&name=1.0.4&force=0&min=0")
            launch()
            waitForText("立即下载")
            waitForText("最新版本：v1.0.4", substring = true)
            compose.onNodeWithText("稍后").performClick()
            compose.waitForIdle()
            assertTrue(compose.onAllNodes(hasText("立即下载")).fetchSemanticsNodes().isEmpty())

            // force=1 with min=105 makes the next launch demand the update, with no "稍后" left.
            TestBackend.control("POST", "version?code=105&name=1.0.5&force=1&min=105")
            launch()
            waitForText("立即更新")
            assertTrue(compose.onAllNodes(hasText("稍后")).fetchSemanticsNodes().isEmpty())
        } finally {
            // Puts back 1.0.3 with force off, so the offered version doesn't carry into later
            // tests that share the back end.
            TestBackend.control("POST", "version?code=103&name=1.0.3&force=0&min=0")
        }
    }

    @Test
    fun theBottomTabsSwitchPages() {
        loginAs("13800000006")
        launch()
        waitForText("新品首发")
        compose.onNodeWithText("数据").performClick()
        waitForText("团队", substring = true)
        compose.onNodeWithText("团品").performClick()
        waitForText("新品首发")
    }
}

/**
 * Session expiry: the back end's answer is read on an HTTP thread, so the page's collector is resumed through a
 * queue the test drains on the main thread, as the app's main dispatcher does.
 */
class SessionExpiryTest : AppTest() {
    /**
     * A StandardTestDispatcher queues each task instead of running it at once, so the effects
     * started in this context wait until the test moves the clock.
     */
    override val effectContext: CoroutineContext get() = StandardTestDispatcher()

    @Test
    fun aTokenTheBackEndNoLongerAcceptsSendsTheUserToLogin() {
        // The token is kept so the back end can be told to refuse exactly this session.
        val token = loginAs("13800000005")
        launch()
        waitForText("新品首发")
        compose.mainClock.advanceTimeByFrame() // starts the queued effects, the session collector among them
        TestBackend.control("POST", "expireToken?token=$token")
        // Opening the data tab sends a request with the refused token, and its answer brings the
        // expiry toast.
        compose.onNodeWithText("数据").performClick()
        waitForToast("登录已失效，请重新登录")
        // the collector's resumption waits in the dispatcher's queue until the test clock moves on
        compose.waitUntil(15_000) {
            // Each pass moves the clock one frame, which lets the queued resumption run and
            // navigate to login.
            compose.mainClock.advanceTimeByFrame()
            compose.onAllNodesWithText("欢迎登录").fetchSemanticsNodes().isNotEmpty()
        }
        // The session is cleared as well as the page being left.
        assertFalse(SessionManager(context).isLoggedIn())
    }
}
