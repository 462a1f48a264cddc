/*
 * Plain JVM tests, outside the app harness, of the order models' extension rules and the order
 * pages' formatting helpers. Cut-off times are built relative to now in the yyyy-MM-dd HH:mm:ss
 * form, so the checks hold on any day they run.
 */
package cn.cynetro.tenyear.order

import cn.cynetro.tenyear.data.model.OrderDetailData
import cn.cynetro.tenyear.data.model.OrderListItem
import cn.cynetro.tenyear.data.model.canEditReport
import cn.cynetro.tenyear.data.model.canShowDelete
import cn.cynetro.tenyear.data.model.isOrderCutoffPassed
import cn.cynetro.tenyear.data.model.resolveOrderId
import cn.cynetro.tenyear.data.model.resolveOrderNo
import cn.cynetro.tenyear.ui.order.buildFullAddress
import cn.cynetro.tenyear.ui.order.formatOrderDateRange
import cn.cynetro.tenyear.ui.order.formatOrderPrice
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** OrderModels' cut-off and id rules and the order pages' formatting. */
class OrderRulesTest {
    private val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    /**
     * An hour ahead leaves ample time left while the test runs.
     */
    private val future = LocalDateTime.now().plusHours(1).format(fmt)
    /**
     * A minute behind is already past the cut-off.
     */
    private val past = LocalDateTime.now().minusMinutes(1).format(fmt)

    @Test
    fun listDeleteFollowsTheServerFlagElseStatusAndCutoff() {
        // A true server flag shows delete even for status 2.
        assertTrue(OrderListItem(canDelete = true, fulfillStatus = 2).canShowDelete())
        // A false server flag hides delete even for a pending order with time left.
        assertFalse(OrderListItem(canDelete = false, fulfillStatus = 0, cutoffDeleteAt = future).canShowDelete())
        // With no flag, delete needs status 0 and a cut-off still ahead.
        assertTrue(OrderListItem(fulfillStatus = 0, cutoffDeleteAt = future).canShowDelete())
        // A blank cut-off counts as time left.
        assertTrue(OrderListItem(fulfillStatus = 0, cutoffDeleteAt = " ").canShowDelete())
        assertFalse(OrderListItem(fulfillStatus = 0, cutoffDeleteAt = past).canShowDelete())
        assertFalse(OrderListItem(fulfillStatus = 1, cutoffDeleteAt = future).canShowDelete())
    }

    @Test
    fun editAndDetailDeleteNeedPendingCutoffWithTimeLeft() {
        // Edit ignores the delete flag and needs only status 0 with time left.
        assertTrue(OrderListItem(canDelete = false, fulfillStatus = 0, cutoffDeleteAt = future).canEditReport())
        assertFalse(OrderListItem(fulfillStatus = 0, cutoffDeleteAt = past).canEditReport())
        assertFalse(OrderListItem(fulfillStatus = null).canEditReport())
        // The detail's delete reads cutoffStopDeleteTime, not cutoffDeleteAt.
        assertTrue(OrderDetailData(fulfillStatus = 0, cutoffStopDeleteTime = future).canShowDelete())
        assertFalse(OrderDetailData(fulfillStatus = 0, cutoffStopDeleteTime = past).canShowDelete())
        assertFalse(OrderDetailData(fulfillStatus = 2).canShowDelete())
    }

    @Test
    fun cutoffTimesParseInThreeFormsAndUnreadableCountsAsOpen() {
        val t = LocalDateTime.now().minusDays(1)
        // Minute-precision and ISO T forms both parse; a day ago is past.
        assertTrue(isOrderCutoffPassed(t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))))
        assertTrue(isOrderCutoffPassed(t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))))
        // Unreadable or empty text counts as not passed, so actions stay open.
        assertFalse(isOrderCutoffPassed("明天"))
        assertFalse(isOrderCutoffPassed(""))
    }

    @Test
    fun idsPreferOrderIdAndBlankNumbersAreMissing() {
        // orderId wins over id; id is used only when orderId is absent.
        assertEquals(7, OrderListItem(id = 3, orderId = 7).resolveOrderId())
        assertEquals(3, OrderListItem(id = 3).resolveOrderId())
        // A blank number becomes null; others are trimmed.
        assertNull(OrderListItem(orderNo = "  ").resolveOrderNo())
        assertEquals("TY1", OrderListItem(orderNo = " TY1 ").resolveOrderNo())
    }

    @Test
    fun pricesRangesAndAddressesFormat() {
        assertEquals("¥ --", formatOrderPrice(null))
        assertEquals("¥ 12", formatOrderPrice(12.0))
        // 12.0 drops its decimals and 12.34 keeps one place.
        assertEquals("¥ 12.3", formatOrderPrice(12.34))
        // Full dates are cut to month-day and joined with the range word.
        assertEquals("03-01 至 03-07", formatOrderDateRange("2024-03-01", "2024-03-07"))
        // An empty end gives "--".
        assertEquals("--", formatOrderDateRange("", "2024-03-07"))
        // Text that is not a date passes through unchanged.
        assertEquals("3月 至 4月", formatOrderDateRange("3月", "4月"))
        // A detail address is returned alone, even with a province set.
        assertEquals("文三路1号", buildFullAddress(OrderDetailData(receiverAddress = "文三路1号", receiverProvince = "浙江省")))
        // Without a detail, the region parts are joined with no spaces and the blank district is
        // skipped.
        assertEquals("江苏省南京市", buildFullAddress(OrderDetailData(receiverProvince = "江苏省", receiverCity = "南京市", receiverDistrict = " ")))
    }
}
