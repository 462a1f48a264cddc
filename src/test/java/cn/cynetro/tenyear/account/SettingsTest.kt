/*
 * Drives the settings page, each test as a new account opened through launchAt("settings"): the
 * profile, the nickname dialog, the avatar from the system picker, and logging out. No real picker
 * runs, so answerPicker replies through Robolectric's shadow of the activity, and it must follow
 * the click that starts the picker.
 */
package cn.cynetro.tenyear.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import cn.cynetro.tenyear.MainActivity
import cn.cynetro.tenyear.data.session.SessionManager
import java.io.File
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Settings: the profile, the nickname, the avatar from the system's picker, and logging out. */
class SettingsTest : AccountAppTest() {

    @Test
    fun showsTheProfileAndChangesTheNickname() {
        newUser("13600000101", "设置甲")
        launchAt("settings")
        waitForText("设置甲")
        waitForText("136****0101")
        click("设置甲")
        // After the "关闭" control, saving with no nickname brings the empty-nickname toast.
        compose.onNodeWithContentDescription("关闭").performClick()
        click("保存")
        toast("请输入昵称")
        compose.onNode(hasSetTextAction()).performTextInput("新昵称甲")
        click("保存")
        toast("昵称已更新")
        waitForText("新昵称甲")
        // The new nickname is written into the stored session user, not only shown.
        assertEquals("新昵称甲", SessionManager(context).getUser()?.nickname)
    }

    @Test
    fun uploadsAPickedAvatarUpTo5MB() {
        newUser("13600000102", "设置乙")
        val scenario = launchAt("settings")
        waitForText("设置乙")
        // The standard PNG signature, so the written files start as PNG data.
        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10)
        // 8 signature bytes plus 5 × 1024 × 1024 = 5,242,880 zero bytes give 5,242,888 bytes, just
        // over the 5 MB limit.
        val big = File(context.cacheDir, "big.png").apply { writeBytes(png + ByteArray(5 * 1024 * 1024)) }
        click("头像")
        answerPicker(scenario, Uri.fromFile(big))
        toast("图片不能超过 5MB", latest = false)

        // 8 + 1000 = 1008 bytes, well under the limit; the bytes count up so the upload can be
        // compared byte for byte.
        val small = File(context.cacheDir, "small.png").apply { writeBytes(png + ByteArray(1000) { it.toByte() }) }
        click("头像")
        answerPicker(scenario, Uri.fromFile(small))
        toast("头像已更新")
        val avatar = SessionManager(context).getUser()?.avatar.orEmpty()
        // The avatar URL stored in the session serves exactly the bytes that were picked.
        assertArrayEquals(small.readBytes(), URL(avatar).readBytes())
    }

    @Test
    fun loggingOutOpensLoginWithTheStackCleared() {
        newUser("13600000103", "设置丙")
        val scenario = launchAt("settings")
        waitForText("设置丙")
        click("退出登录")
        waitForText("欢迎登录")
        assertFalse(SessionManager(context).isLoggedIn())
        // Logging out also drops this user from the saved accounts.
        assertTrue(SessionManager(context).accounts().list().none { it.user.mobile == "13600000103" })
        // nothing is left under login: back leaves the app
        var activity: MainActivity? = null
        scenario.onActivity { activity = it }
        pressBack(scenario)
        // Back finishes the activity, so login had nothing under it.
        assertTrue(activity!!.isFinishing)
    }

    /** Answers the system's image picker the page started, as the user picking [uri]. */
    private fun answerPicker(scenario: ActivityScenario<MainActivity>, uri: Uri) {
        // Lets the click launch the picker before the shadow is asked for it.
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult
            // The started intent must be a GET_CONTENT request, which the reply below then
            // answers.
            assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
            // Delivers RESULT_OK with the file's URI as data, as a picker would.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
    }
}
