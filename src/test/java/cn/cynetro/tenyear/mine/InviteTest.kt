/*
 * Checks the invite pages reached from the mine tab: the invite-friends page's code, its QR image
 * and poster save, and the invite-confirmation list with its filters and its approve and reject
 * dialogs. Members and pending invitees are made through Team before the app starts, so every
 * count and name is known. TestBackend.control is used both to fetch the page the QR points at and
 * to slow the audit list. Native graphics mode gives the QR bitmap real pixels, which
 * paintedBitmap pulls out of the Image node by reflection and ZXing then decodes.
 */
package cn.cynetro.tenyear.mine

import android.content.ContentUris
import android.graphics.Bitmap
import android.provider.MediaStore
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import cn.cynetro.tenyear.TestBackend
import com.google.gson.JsonParser
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Invite friends (code, QR, poster) and invite confirmation (filter, approve, reject). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InviteTest : MineAppTest() {
    @Test
    fun inviteFriendsShowsCodeAndQrAndStoresThePoster() {
        val me = Team.newMember("邀请好友测试")
        loginAs(me.mobile)
        openMine()
        // The page shows the member's own invite code, which the QR check below compares against.
        openEntry("邀请好友", me.inviteCode, back = false)
        // The QR leads to the inviter page of the code the screen shows (read from the bitmap its image paints).
        compose.waitUntil("the QR on screen", 15_000) {
            compose.onAllNodesWithContentDescription("邀请二维码").fetchSemanticsNodes().isNotEmpty()
        }
        // fetchSemanticsNode also fails if more than one node carries the description.
        val qr = paintedBitmap(compose.onNodeWithContentDescription("邀请二维码").assertIsDisplayed().fetchSemanticsNode())
        // Copies every pixel as ARGB ints, row stride equal to the width, which is the layout
        // RGBLuminanceSource reads.
        val argb = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        // Read as a pure image: with a one-module margin the finder-pattern search misses some codes (each load's differs).
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, argb)))
        val text = QRCodeReader().decode(image, mapOf(DecodeHintType.PURE_BARCODE to true)).text
        // Keeps what precedes the first '|', then what follows "/stub/", and asks the test backend
        // for that path.
        val page = TestBackend.control("GET", text.substringBefore('|').substringAfter("/stub/"))
        // The fetched page's data.invite_code must equal the inviter's own code.
        assertEquals(me.inviteCode, JsonParser.parseString(page).asJsonObject["data"].asJsonObject["invite_code"].asString)

        // The poster goes to MediaStore under Pictures/TenYear (into a stream the test hands the resolver for the new row).
        val resolver = shadowOf(context.contentResolver)
        // Inserts get ids from 7 on, and output streams are registered for ids 7 and 8, so the row
        // the poster save inserts has a stream to write into.
        resolver.setNextDatabaseIdForInserts(7)
        for (id in 7L..8L) resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), ByteArrayOutputStream())
        compose.onNodeWithText("保存海报").performClick()
        waitForToast("已保存到相册")
        // Only the last insert is checked, so any earlier rows do not matter.
        val values = resolver.insertStatements.last().contentValues
        assertEquals("Pictures/TenYear", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE))
        assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith(".jpg"))
    }

    @Test
    fun inviteConfirmFiltersApprovesAndRejectsWithARemark() {
        val me = Team.newMember("邀请审核测试")
        // An already-approved member: it counts as direct and must leave the list when the pending
        // filter is picked.
        Team.newMember("老会员", me)
        Team.register(me, Team.pendingMobile(), "待通过者")
        Team.register(me, Team.pendingMobile(), "待拒绝者")
        loginAs(me.mobile)
        openMine()
        // The two registered invitees are pending, so the mine page counts 2 before the list is
        // opened.
        waitForCount("待审邀请", 2)
        openEntry("邀请确认", "待通过者", back = false)
        // onFirst because more than one clickable node may carry this text.
        compose.onAllNodes(hasText("待审") and hasClickAction()).onFirst().performClick()
        waitUntilGone("老会员")

        compose.onNodeWithText("待通过者").performClick()
        dialogButton("通过").performClick()
        waitForToast("已通过")
        waitUntilGone("待通过者")

        compose.onNodeWithText("待拒绝者").performClick()
        dialogButton("拒绝").performClick()
        // A reject with an empty remark is refused by a toast, and the dialog stays open so the
        // remark can be typed.
        waitForToast("拒审时请填写备注")
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("资料不全")
        dialogButton("拒绝").performClick()
        waitForToast("已拒审")
        waitUntilGone("待拒绝者")
        // The reject filter lists the rejected invitee again.
        compose.onAllNodes(hasText("拒绝") and hasClickAction()).onFirst().performClick()
        waitForText("待拒绝者")

        compose.onNodeWithContentDescription("返回").performClick()
        // Direct count is now 2: the member made approved plus the one approved here; the rejected
        // one is not counted.
        waitForCount("直属批发", 2)
        waitForCount("待审邀请", 0)
        // back defaults to true, so this also returns to the mine page.
        openEntry("直属批发", "待通过者")
    }

    /** Picking a filter and at once another: the first filter's late list never replaces the second one's. */
    @Test
    fun aLateAnswerForAnEarlierFilterIsNotShown() {
        val me = Team.newMember("邀请筛选竞速测试")
        Team.newMember("已入会员", me)
        Team.register(me, Team.pendingMobile(), "待审新人")
        loginAs(me.mobile)
        openMine()
        openEntry("邀请确认", "待审新人", back = false)
        waitForText("已入会员")
        waitForNetworkIdle()
        // From now on the audit list replies are held 3000 ms, so the two filter clicks below both
        // wait at once.
        TestBackend.control("POST", "delay?path=invite/audit/list&ms=3000")
        compose.onAllNodes(hasText("待审") and hasClickAction()).onFirst().performClick()
        // Picked at once after the pending filter, before its reply arrives.
        compose.onAllNodes(hasText("通过") and hasClickAction()).onFirst().performClick()
        waitUntilGone("待审新人")
        waitForNetworkIdle()
        // After idle no late reply for the pending filter can still arrive to put the newcomer
        // back.
        compose.onAllNodes(hasText("待审新人")).assertCountEquals(0)
        // The approved filter's list is the one left on screen.
        waitForText("已入会员")
    }

    /** The bitmap an Image node paints: its paint modifier's BitmapPainter's image. */
    private fun paintedBitmap(node: SemanticsNode): Bitmap {
        // Image paints through a modifier whose class is named PainterElement; the node's modifier
        // chain is searched for it by name.
        val element = node.layoutInfo.getModifierInfo().map { it.modifier }.first { it.javaClass.simpleName == "PainterElement" }
        // The cast needs the image to be painted by a BitmapPainter.
        val painter = element.javaClass.getMethod("getPainter").apply { isAccessible = true }.invoke(element) as BitmapPainter
        // BitmapPainter keeps its ImageBitmap in a private field named image, read here by
        // reflection.
        val image = BitmapPainter::class.java.getDeclaredField("image").apply { isAccessible = true }.get(painter) as ImageBitmap
        return image.asAndroidBitmap()
    }

    /**
     * Matches text, a click action and a dialog ancestor together; onNode needs exactly one such
     * node when it is acted on.
     */
    private fun dialogButton(text: String) = compose.onNode(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog()))

    /**
     * Polls for up to 15 s until no node's text equals text.
     */
    private fun waitUntilGone(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }
}
