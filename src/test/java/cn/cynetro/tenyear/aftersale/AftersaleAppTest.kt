package cn.cynetro.tenyear.aftersale

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import cn.cynetro.tenyear.AppTest
import cn.cynetro.tenyear.MainActivity
import cn.cynetro.tenyear.data.api.ApiService
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.ApiResponse
import kotlinx.coroutines.runBlocking

/**
 * The after-sale screens are entered from the mine tab and the order screens; this starts MainActivity on one of its
 * NavHost routes directly, with the deep-link extras NavController reads at start (the graph's id is 0, a route's
 * id is the hash of its link).
 */
abstract class AftersaleAppTest : AppTest() {
    protected fun open(route: String, vararg args: Pair<String, Any?>): ActivityScenario<MainActivity> {
        val id = "android-app://androidx.navigation/$route".hashCode()
        return launch(
            intent = Intent(context, MainActivity::class.java)
                .putExtra(NavController.KEY_DEEP_LINK_IDS, intArrayOf(0, id))
                .putExtra(NavController.KEY_DEEP_LINK_EXTRAS, bundleOf(*args)),
        )
    }

    /** Calls the back end as the user of [token] (set-up of data a test needs); fails on an error answer. */
    protected fun <T> call(token: String, block: suspend ApiService.() -> ApiResponse<T>): T? {
        TokenProvider.token = token
        val resp = runBlocking { RetrofitClient.api.block() }
        check(resp.code == 0) { resp.message.orEmpty() }
        return resp.data
    }

    protected fun click(text: String, substring: Boolean = false) {
        waitForText(text, substring)
        compose.onNodeWithText(text, substring).performClick()
    }

    protected fun gone(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()
    }
}
