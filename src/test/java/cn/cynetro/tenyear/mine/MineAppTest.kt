package cn.cynetro.tenyear.mine

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performScrollToNode
import cn.cynetro.tenyear.AppTest

/** Ways this package's tests go through the app: the mine tab, its menu entries and counts, long lists. */
abstract class MineAppTest : AppTest() {
    /** Scrolls the page's list until [text] shows; lists that load more on scroll get the time they need. */
    protected fun scrollToText(text: String) {
        compose.waitUntil(15_000) {
            runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess
        }
    }

    protected fun openMine() {
        launch()
        waitForText("我的")
        compose.onNodeWithText("我的").performClick()
        waitForText("设置")
    }

    /** Clicks a mine menu entry and waits for [expect] on its page; then goes back to the mine page. */
    protected fun openEntry(entry: String, expect: String, back: Boolean = true) {
        compose.onNode(hasScrollToKeyAction()).performScrollToKey(entry)
        compose.onNode(hasText(entry) and hasClickAction()).performClick()
        waitForText(expect)
        if (back) {
            compose.onNodeWithContentDescription("返回").performClick()
            waitForText("我的")
        }
    }

    /** Waits for the mine page's count cell [label] (count and label are read together) to show [n]. */
    protected fun waitForCount(label: String, n: Int) {
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        compose.waitUntil(15_000) {
            compose.onAllNodes(hasText(label) and hasText(n.toString())).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
