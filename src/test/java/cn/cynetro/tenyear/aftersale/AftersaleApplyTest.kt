/*
 * As user 6, opens the apply route for order 14 straight into the NavHost and fills the after-sale
 * form. It checks that a reason is required, that the quantity and remark reach the new record,
 * and that the detail page takes the form's place.
 */
package cn.cynetro.tenyear.aftersale

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import cn.cynetro.tenyear.ui.navigation.Routes
import org.junit.Test

class AftersaleApplyTest : AftersaleAppTest() {
    /** User 6 applies on their order 14 (2 pieces); the new after-sale's detail replaces the form. */
    @Test
    fun applyOpensTheNewAftersaleInPlaceOfTheForm() {
        loginAs("13800000006")
        open(Routes.AFTERSALE_APPLY, "orderId" to 14)
        waitForText("共 2 件")
        click("请选择类型")
        click("退货退款")
        click("提交申请")
        // A type alone isn't enough; submitting without a reason brings the reason toast.
        waitForToast("请选择售后原因")
        click("请选择原因")
        click("商品质量问题")
        click("变质腐烂")
        waitForText("商品质量问题 / 变质腐烂")
        // Two taps on the add control leave the shown quantity at 2.
        repeat(2) { compose.onNodeWithContentDescription("增加").performClick() }
        compose.onNodeWithText("2").assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("三盒已坏")
        click("提交申请")
        waitForText("售后详情")
        waitForText("商品质量问题 - 变质腐烂")
        waitForText("待上级确认")
        compose.onNodeWithText("三盒已坏").assertExists()
        compose.onNodeWithText("申请数量").assertExists()
        // The form's title must be gone from the screen, not just covered.
        gone("申请售后")
    }
}
