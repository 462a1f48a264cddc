/*
 * Checks AppPrefs' goods search history rules and AllGoodsEventHandler's banner-link dispatch
 * directly on the Robolectric application, with no screen launched.
 */
package cn.cynetro.tenyear.catalogue

import androidx.test.core.app.ApplicationProvider
import cn.cynetro.tenyear.data.session.AppPrefs
import cn.cynetro.tenyear.ui.allgoods.AllGoodsEvent
import cn.cynetro.tenyear.ui.allgoods.AllGoodsEventHandler
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchHistoryAndBannerTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun historyIsMostRecentFirstWithoutRepeatsAndAtMostTwenty() {
        val prefs = AppPrefs(context)
        // Keywords are trimmed and blanks ignored. A repeated keyword moves to the front rather
        // than being stored twice: the result is ["大米", "面膜"].
        prefs.addGoodsSearchHistory("大米")
        prefs.addGoodsSearchHistory(" 面膜 ")
        prefs.addGoodsSearchHistory("  ")
        prefs.addGoodsSearchHistory("大米")
        assertEquals(listOf("大米", "面膜"), prefs.getGoodsSearchHistory())
        // Removal trims its argument too, so "大米 " matches the stored "大米".
        prefs.removeGoodsSearchHistory("大米 ")
        assertEquals(listOf("面膜"), prefs.getGoodsSearchHistory())
        (1..25).forEach { prefs.addGoodsSearchHistory("k$it") }
        assertEquals((25 downTo 6).map { "k$it" }, prefs.getGoodsSearchHistory())
        prefs.clearGoodsSearchHistory()
        assertEquals(emptyList<String>(), prefs.getGoodsSearchHistory())
    }

    @Test
    fun bannerLinkTypeOneOpensGoodsTwoASpecialOtherwiseAToast() = runBlocking {
        val opened = mutableListOf<String>()
        // The two lambdas record which goods or special would be opened.
        val handler = AllGoodsEventHandler(context, { opened += "goods $it" }, { opened += "special $it" })
        handler(AllGoodsEvent.OpenBannerLink(1, 7))
        handler(AllGoodsEvent.OpenBannerLink(2, 3))
        // Link type 3 opens nothing and shows the toast checked below.
        handler(AllGoodsEvent.OpenBannerLink(3, 4))
        assertEquals(listOf("goods 7", "special 3"), opened)
        assertEquals("暂无可跳转内容", ShadowToast.getTextOfLatestToast())
    }
}
