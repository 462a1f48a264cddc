/*
 * Checks the pure helpers behind the countdown and price texts with plain JUnit, without
 * Robolectric or a screen.
 */
package cn.cynetro.tenyear.catalogue

import cn.cynetro.tenyear.ui.goods.formatGoodsDetailPrice
import cn.cynetro.tenyear.ui.groupbuy.CountdownParts
import cn.cynetro.tenyear.ui.groupbuy.countdownParts
import cn.cynetro.tenyear.ui.groupbuy.formatPrice
import cn.cynetro.tenyear.ui.special.formatSpecialCountdown
import cn.cynetro.tenyear.ui.special.formatSpecialPrice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Countdown parts and price formatting the catalogue screens show. */
class CatalogueRulesTest {
    @Test
    fun countdownSplitsDaysToSecondsAndStopsAtZero() {
        // 90 061 s = 1 day (86 400) + 1 h (3 600) + 1 min (60) + 1 s.
        assertEquals(CountdownParts(1, 1, 1, 1), countdownParts(90_061))
        // 86 399 s is one second short of a day, so days stay 0.
        assertEquals(CountdownParts(0, 23, 59, 59), countdownParts(86_399))
        // Negative counts clamp to all zeros.
        assertEquals(CountdownParts(0, 0, 0, 0), countdownParts(-5))
        assertEquals("仅剩1天 01:01:01", formatSpecialCountdown(90_061))
        assertEquals("仅剩0天 00:00:00", formatSpecialCountdown(0))
        // Unlike countdownParts, formatSpecialCountdown gives null for negative or missing values,
        // yet still shows exactly zero.
        assertNull(formatSpecialCountdown(-1))
        assertNull(formatSpecialCountdown(null))
    }

    @Test
    fun pricesDropWholeDecimalsAndShowMissingAsDashes() {
        // All three formatters must agree: whole values drop decimals, other values keep two, and
        // null shows dashes.
        for (format in listOf(::formatPrice, ::formatGoodsDetailPrice, ::formatSpecialPrice)) {
            assertEquals("¥12", format(12.0))
            assertEquals("¥12.50", format(12.5))
            assertEquals("¥0.10", format(0.1))
            assertEquals("--", format(null))
        }
    }
}
