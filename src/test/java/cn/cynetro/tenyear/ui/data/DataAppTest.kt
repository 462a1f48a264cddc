package cn.cynetro.tenyear.ui.data

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import cn.cynetro.tenyear.AppTest
import cn.cynetro.tenyear.data.api.ApiService
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowDialog

/** The data tab as a user reaches it: logged in, the app started, then 数据 in the bottom bar. */
abstract class DataAppTest : AppTest() {
    protected fun openDataTab(mobile: String) {
        loginAs(mobile)
        launch()
        waitForText("数据")
        compose.onNodeWithText("数据").performClick()
        waitForText("净收益")
    }

    /** Opens one of the five report rows at the foot of the data tab. */
    protected fun openRow(title: String) {
        compose.onNodeWithText(title).performScrollTo().performClick()
    }

    protected fun openReport(title: String) {
        openRow(title)
        waitForText("切换批发商")
    }

    /** What the stand-in answers the logged-in user (the token the app stored). */
    protected fun <T> api(call: suspend ApiService.() -> T): T = runBlocking {
        TokenProvider.token = cn.cynetro.tenyear.data.session.SessionManager(context).getToken()
        RetrofitClient.api.call()
    }

    protected fun waitGone(text: String, substring: Boolean = false) {
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isEmpty() }
    }

    /** Waits until the page's list holds a row matching [matcher], scrolling the list to it. */
    protected fun waitForRow(matcher: SemanticsMatcher) {
        compose.waitUntil(15_000) {
            runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(matcher) }.isSuccess
        }
    }

    protected fun waitForRow(text: String) = waitForRow(hasText(text))

    protected fun back() {
        compose.onNodeWithContentDescription("返回").performClick()
    }

    /** Answers the open DatePickerDialog with [date]. */
    protected fun pickDate(date: LocalDate) {
        compose.waitUntil(5_000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        compose.waitForIdle()
    }

    /** The 自定义 chip of a report page, answered with [from] and [to]. */
    protected fun pickRange(from: LocalDate, to: LocalDate) {
        compose.onNodeWithText("自定义").performClick()
        compose.waitForIdle()
        pickDate(from)
        pickDate(to)
        waitForText("$from 至 $to")
    }
}
