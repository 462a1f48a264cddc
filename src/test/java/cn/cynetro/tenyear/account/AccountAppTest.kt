package cn.cynetro.tenyear.account

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavDestination
import androidx.test.core.app.ActivityScenario
import cn.cynetro.tenyear.AppTest
import cn.cynetro.tenyear.MainActivity
import cn.cynetro.tenyear.TestBackend
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLEncoder
import org.junit.Rule
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.shadows.ShadowToast

/** Account pages: each test works on an account of its own, created on the stand-in. */
abstract class AccountAppTest : AppTest() {

    /** A fresh account (password 123456) on the stand-in, logged in as the login page would; returns the token. */
    protected fun newUser(mobile: String, nickname: String, login: Boolean = true): String? {
        TestBackend.control("POST", "newUser?mobile=$mobile&nickname=" + URLEncoder.encode(nickname, "UTF-8"))
        return if (login) loginAs(mobile) else null
    }

    /**
     * Starts the app on a route of its NavHost, above the start page, through the navigation library's deep-link
     * intent (the ids a NavDeepLinkBuilder puts in: the graph's, then the route's). The mine tab's entries, which
     * lead here, are another page's.
     */
    protected fun launchAt(route: String): ActivityScenario<MainActivity> {
        val intent = Intent(context, MainActivity::class.java)
            .putExtra("android-support-nav:controller:deepLinkIds", intArrayOf(0, NavDestination.createRoute(route).hashCode()))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        return launch(intent = intent)
    }

    /** Clicks the node showing [text], scrolled into view first where its page scrolls. */
    protected fun click(text: String) {
        val node = compose.onNodeWithText(text)
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    /** On a failure, prints the toasts shown and the texts on screen (to the test's output). */
    @get:Rule
    val screenOnFailure = object : TestWatcher() {
        override fun failed(e: Throwable?, description: Description?) {
            println("toasts: " + ShadowToast.shownToastCount() + ", latest: " + ShadowToast.getTextOfLatestToast())
            runCatching {
                println("screen: " + compose.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()
                    .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") })
            }
        }
    }

    /** Types into the field labelled [label]; with [clear], empties it first. */
    protected fun fill(label: String, text: String, clear: Boolean = false) {
        val field = compose.onNode(hasSetTextAction() and hasText(label))
        if (clear) field.performTextClearance()
        field.performTextInput(text)
    }

    protected fun fill(index: Int, text: String, clear: Boolean = false) {
        val field = compose.onAllNodes(hasSetTextAction())[index]
        if (clear) field.performTextClearance()
        field.performTextInput(text)
    }

    /** The latest SMS the stand-in sent for the scene (and mobile). */
    protected fun lastSms(scene: String, mobile: String? = null): JsonObject =
        JsonParser.parseString(TestBackend.control("GET", "lastSms?scene=$scene" + (mobile?.let { "&mobile=$it" } ?: "")))
            .asJsonObject["data"].asJsonObject

    /**
     * Waits for the toast [text] (the latest one, or with [latest] false any shown). Unlike AppTest.waitForToast,
     * it lets the page's effects run while waiting (the pages show toasts from their event collectors, which only
     * run when compose is synced, as reading the nodes does).
     */
    protected fun toast(text: String, latest: Boolean = true) = compose.waitUntil(15_000) {
        runCatching { compose.onAllNodes(SemanticsMatcher("any") { true }).fetchSemanticsNodes() }
        if (latest) ShadowToast.getTextOfLatestToast() == text else ShadowToast.showedToast(text)
    }

    protected fun pressBack(scenario: ActivityScenario<MainActivity>) =
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
}
