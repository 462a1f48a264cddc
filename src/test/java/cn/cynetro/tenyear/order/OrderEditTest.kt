/*
 * Checks two order-list actions: editing an order's receiver by pasting text, picking a region and
 * saving, then reading the order back through the API to compare every field; and leaving for the
 * report form from the list.
 */
package cn.cynetro.tenyear.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import cn.cynetro.tenyear.data.api.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class OrderEditTest : OrderAppTest() {
    @Test
    fun editsTheReceiverByPasteRegionPickerAndSave() {
        val no = loginWithOrders("13800000008", "改址前").single()
        openOrderTab("改址前")
        compose.onAllNodesWithText("修改地址").onFirst().performClick()
        waitForText("编辑收货地址")
        waitForText("改址前", substring = true)
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip holds name, mobile and detail but no region, so the region is picked by hand
        // below.
        clipboard.setPrimaryClip(ClipData.newPlainText("address", "王改址 13712345678 科苑路8号"))
        click("粘贴并识别")
        waitForToast("识别成功，请确认省市区")
        waitForText("王改址", substring = true)
        click("请选择")
        click("广东省")
        click("深圳市")
        click("南山区")
        click("确定")
        waitForText("广东省 深圳市 南山区")
        click("保存")
        waitForToast("保存成功")
        waitForText("待截单")
        // Reads the order back with the token loginWithOrders set, so the check does not rest on
        // the screen.
        val detail = runBlocking { RetrofitClient.api.orderDetail(orderNo = no) }.data!!
        assertEquals(listOf("王改址", "13712345678", "广东省", "深圳市", "南山区", "科苑路8号"), with(detail) {
            listOf(receiverName, receiverMobile, receiverProvince, receiverCity, receiverDistrict, receiverAddress)
        })
    }

    @Test
    fun editReportLeavesForTheReportForm() {
        loginWithOrders("13800000008", "改报单")
        openOrderTab("改报单")
        compose.onAllNodesWithText("修改报单").onFirst().performClick()
        // The report form replaces the order list, so the list's status text goes away.
        waitForGone("待截单")
    }
}
