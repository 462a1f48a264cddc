package cn.cynetro.tenyear.catalogue

import android.os.Bundle
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavBackStackEntry
import androidx.navigation.internal.NavControllerImpl
import androidx.test.core.app.ActivityScenario
import cn.cynetro.tenyear.AppTest
import cn.cynetro.tenyear.MainActivity
import cn.cynetro.tenyear.TestBackend
import java.net.URLEncoder
import org.robolectric.annotation.Config

/** The catalogue screens started as a logged-in user on a phone-sized screen, with a look at the NavHost's current destination. */
@Config(qualifiers = "w411dp-h891dp")
abstract class CatalogueTest : AppTest() {
    protected lateinit var scenario: ActivityScenario<MainActivity>

    protected fun start() {
        loginAs("13800000007")
        scenario = launch()
    }

    protected fun click(text: String) {
        waitForText(text)
        val node = compose.onAllNodesWithText(text).onFirst()
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    protected fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /** Adds [n] goods titled title1 … titleN to a new category (and to an event's tab) through the stand-in. */
    protected fun addGoods(n: Int, categoryId: Int, title: String, event: String = "") =
        TestBackend.control("POST", "goods/add?n=$n&category_id=$categoryId&title=${URLEncoder.encode(title, "UTF-8")}$event")

    /** The NavHost's current entry; its NavController is found among the activity's lifecycle observers. */
    private fun navEntry(): NavBackStackEntry? {
        var entry: NavBackStackEntry? = null
        scenario.onActivity { activity ->
            val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap")
                .apply { isAccessible = true }.get(activity.lifecycle) as Iterable<*>
            val nav = observers.firstNotNullOfOrNull { e ->
                val observer = (e as Map.Entry<*, *>).key!!
                observer.javaClass.declaredFields.firstNotNullOfOrNull { f ->
                    f.isAccessible = true
                    f.get(observer) as? NavControllerImpl
                }
            }
            entry = nav?.navController?.currentBackStackEntry
        }
        return entry
    }

    /** Waits until the app shows the destination whose pattern starts with [route]; returns its arguments. */
    protected fun waitForRoute(route: String): Bundle {
        compose.waitUntil(15_000) { navEntry()?.destination?.route?.startsWith(route) == true }
        return navEntry()!!.arguments!!
    }
}
