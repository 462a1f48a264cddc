/*
 * Drives the mine tab's address pages with the Compose test rule from MineAppTest, and each test
 * first makes its own member through Team so it starts from its own data. Addresses are either
 * saved straight through the API with save or typed into the form, whose text fields field() finds
 * by position. pickRegion walks the region picker and waits for its joined label. The race test
 * asks the test backend to slow the region requests, so that two province picks are in flight at
 * once.
 */
package cn.cynetro.tenyear.mine

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import cn.cynetro.tenyear.TestBackend
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.model.AddressSaveRequest
import org.junit.Assert.assertEquals
import org.junit.Test

/** Delivery addresses: list, search, delete, add, edit, paste-and-parse, and the form's checks. */
class AddressTest : MineAppTest() {
    @Test
    fun addressListSearchesAndDeletesAfterConfirming() {
        // A new member's list is empty (openNewAddressForm waits for the empty-state text), so the
        // list here holds only the two addresses saved next.
        val me = Team.newMember("地址列表测试")
        // Saved through the API with province and city ids but no district, so it never goes
        // through the form's checks.
        save(me, "王五", "浙江省", 330000, "杭州市", 330100, "文一路1号")
        save(me, "赵六", "广东省", 440000, "深圳市", 440300, "科技园2号")
        loginAs(me.mobile)
        openMine()
        // back = false keeps the test on the address page instead of returning to the mine page.
        openEntry("收货地址", "王五", back = false)
        waitForText("赵六")
        waitForNetworkIdle() // the page loads its list twice on opening (start and resume)
        // onNode needs exactly one match, so the search box must be the only text field on the
        // list page.
        compose.onNode(hasSetTextAction()).performTextInput("深圳")
        compose.onNodeWithText("搜索").performClick()
        // The keyword matches only the second address's city, so the first one leaving the list
        // shows the filter took effect.
        waitUntilGone("王五")
        // After filtering only one row is left, so exactly one delete button matches.
        compose.onNodeWithText("删除").performClick()
        // The first click only opens a confirmation, whose button has the same text; the
        // dialog-ancestor matcher tells them apart.
        compose.onNode(hasText("删除") and hasAnyAncestor(isDialog())).performClick()
        waitForToast("删除成功")
        waitUntilGone("赵六")
    }

    @Test
    fun addEditAndParseAnAddressWithOneDefault() {
        openNewAddressForm("新增地址测试")
        field(1).performTextInput("钱七")
        field(2).performTextInput("13912345678")
        pickRegion()
        field(3).performTextInput("文三路100号")
        compose.onNodeWithText("保存").performClick()
        waitForToast("保存成功")
        // The list row joins province, city, district and detail with single spaces.
        waitForText("浙江省 杭州市 西湖区 文三路100号")
        // The only address a member has carries the default tag.
        waitForText("默认")

        compose.onNodeWithText("编辑").performClick()
        waitForText("钱七")
        // performTextReplacement replaces the field's text; performTextInput would append to the
        // old detail.
        field(3).performTextReplacement("文三路200号")
        compose.onNodeWithText("保存").performClick()
        waitForText("浙江省 杭州市 西湖区 文三路200号")

        compose.onNodeWithText("新增收货地址").performClick()
        waitForText("新增地址")
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip holds name, mobile and the full region with the detail in one string; the
        // parser fills name, mobile and detail, but the toast still asks for the region to be
        // confirmed, so it is picked again below.
        clipboard.setPrimaryClip(ClipData.newPlainText("a", "孙八 13812345678 浙江省杭州市西湖区文三路300号"))
        compose.onNodeWithText("粘贴并识别").performClick()
        waitForToast("识别成功，请确认省市区")
        waitForText("孙八")
        waitForText("13812345678")
        waitForText("文三路300号")
        pickRegion()
        compose.onNodeWithText("保存").performClick()
        waitForText("浙江省 杭州市 西湖区 文三路300号")
        // After a second address is saved the tag still shows once, so saving never leaves two
        // defaults.
        assertEquals(1, compose.onAllNodes(hasText("默认")).fetchSemanticsNodes().size)
    }

    @Test
    fun addressFormRefusesMissingFieldsAndABadMobile() {
        openNewAddressForm("地址校验测试")
        saveShows("请输入收件人名称")
        field(1).performTextInput("钱七")
        saveShows("请输入手机号码")
        field(2).performTextInput("1391234")
        saveShows("请选择省/市/区")
        pickRegion()
        saveShows("请输入详细地址")
        field(3).performTextInput("文三路100号")
        saveShows("请填写正确的手机号")
    }

    /** Picking a province and at once another: the first one's late cities never replace the second one's. */
    @Test
    fun aLateAnswerForAnEarlierProvinceDoesNotReplaceTheCities() {
        openNewAddressForm("地址省份竞速测试")
        // The picker opens with a province already chosen and its districts listed, shown by the
        // wait for a district name.
        compose.onNode(hasText("请选择") and hasClickAction()).performClick()
        waitForText("东城区")
        // Waiting for idle keeps the picker's opening requests out of the delay set next.
        waitForNetworkIdle()
        // From here the test backend holds replies for the area children path for 3000 ms, so both
        // province clicks below wait for their cities together.
        TestBackend.control("POST", "delay?path=area/children&ms=3000")
        compose.onNode(hasText("广东省") and hasClickAction()).performClick()
        compose.onNode(hasText("浙江省") and hasClickAction()).performClick()
        waitForText("上城区")
        waitForNetworkIdle()
        // Checked after the network is idle, so no reply for the first province is still on its
        // way.
        compose.onAllNodesWithText("广州市").assertCountEquals(0)
        compose.onNodeWithText("确定").performClick()
        waitForText("浙江省 杭州市 上城区")
    }

    /** The form's text fields: 0 paste box, 1 name, 2 mobile, 3 detail. */
    private fun field(i: Int): SemanticsNodeInteraction = compose.onAllNodes(hasSetTextAction())[i]

    /**
     * Clicks save and waits for the toast; it does not check that the form stays open.
     */
    private fun saveShows(message: String) {
        compose.onNodeWithText("保存").performClick()
        waitForToast(message)
    }

    /** A new member's empty address list, and its form for a new address. */
    private fun openNewAddressForm(memberName: String) {
        loginAs(Team.newMember(memberName).mobile)
        openMine()
        // The empty-state text proves the new member has no addresses yet.
        openEntry("收货地址", "暂无收货地址", back = false)
        compose.onNodeWithText("新增收货地址").performClick()
        waitForText("新增地址")
    }

    /**
     * Opens the picker from either its placeholder or an earlier pick, then clicks province and
     * district and confirms; the second call in addEditAndParseAnAddressWithOneDefault relies on
     * the earlier label being clickable.
     */
    private fun pickRegion() {
        // Infix or and and bind left to right, so this reads as (either text) and clickable.
        compose.onNode(hasText("请选择") or hasText("浙江省 杭州市 西湖区") and hasClickAction()).performClick()
        // 杭州市 is the first city of 浙江省, so it is picked with the province; the districts come with it.
        for (name in listOf("浙江省", "西湖区")) {
            // The district list shows only once the province's children have loaded, hence the
            // wait before each click.
            waitForText(name)
            compose.onNode(hasText(name) and hasClickAction()).performClick()
        }
        compose.onNodeWithText("确定").performClick()
        waitForText("浙江省 杭州市 西湖区")
    }

    /**
     * Saves an address through the API under the member's token, which Team.call swaps in just for
     * this request; every address gets the same mobile and no district.
     */
    private fun save(me: Team.Member, name: String, province: String, pid: Int, city: String, cid: Int, detail: String) =
        Team.call(me.token) {
            RetrofitClient.api.addressSave(
                AddressSaveRequest(name = name, mobile = "13900001111", province = province, provinceId = pid, city = city, cityId = cid, address = detail)
            )
        }

    /**
     * Polls for up to 15 s until no node's text equals text; hasText matches whole text by
     * default.
     */
    private fun waitUntilGone(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }
}
