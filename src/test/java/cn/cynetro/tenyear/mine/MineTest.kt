/*
 * Checks the mine page and the direct and team member lists, building a fresh team per test
 * through Team so every count is known beforehand. Two tests go through the UI with MineAppTest's
 * helpers; the third builds WholesaleMemberListViewModel directly and pumps the main looper with
 * Team.until to read its paging state.
 */
package cn.cynetro.tenyear.mine

import android.app.Application
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import cn.cynetro.tenyear.ui.mine.WholesaleMemberListType
import cn.cynetro.tenyear.ui.mine.WholesaleMemberListViewModel
import org.junit.Assert.assertEquals
import org.junit.Test

/** The mine tab and the two member lists, each user with its own fresh team. */
class MineTest : MineAppTest() {
    @Test
    fun minePageShowsProfileAndCountsAndOpensItsPages() {
        val me = Team.newMember("我的页测试")
        val a = Team.newMember("直属甲", me)
        Team.newMember("直属乙", me)
        // A member of a direct member: counted in the team list, not in the direct one.
        Team.newMember("团队丙", a)
        // A pending invitee counts only as an awaiting invite.
        Team.register(me, Team.pendingMobile(), "待审丁")
        loginAs(me.mobile)
        openMine()
        waitForText("我的页测试")
        waitForText("代理")
        waitForText("邀请码：${me.inviteCode}")
        waitForCount("直属批发", 2)
        // Team count is the two direct members plus the one under a: 2 + 1 = 3.
        waitForCount("团队批发", 3)
        waitForCount("待审邀请", 1)
        // Each openEntry here goes back to the mine page, so the next one starts from it.
        openEntry("邀请好友", "我的邀请码")
        openEntry("邀请确认", "待审丁")
        openEntry("收货地址", "新增收货地址")
        openEntry("直属批发", "直属乙")
        openEntry("团队批发", "团队丙")
    }

    @Test
    fun memberListsLoadMoreOnScroll() {
        val me = Team.newMember("翻页测试")
        val first = Team.newMember("会员01", me)
        // Zero-padded names make the 25th the last of 25 direct members, past the first page of
        // 20.
        for (i in 2..25) Team.newMember("会员%02d".format(i), me)
        Team.newMember("孙辈会员", first)
        loginAs(me.mobile)
        openMine()
        openEntry("直属批发", "会员01", back = false)
        // The 25th sits on the second page, so it shows only after scrolling loads more.
        scrollToText("会员25")
        compose.onNodeWithContentDescription("返回").performClick()
        openEntry("团队批发", "会员01", back = false)
        // The grandchild is in the team list only.
        scrollToText("孙辈会员")
    }

    @Test
    fun memberPagingTakesTwentyAPageAndStopsAtTotal() {
        val me = Team.newMember("分页规则")
        for (i in 1..25) Team.newMember("规则会员$i", me)
        loginAs(me.mobile)
        val vm = WholesaleMemberListViewModel(context as Application, WholesaleMemberListType.DIRECT)
        // Waits for the first page: total set and loading over.
        Team.until { vm.uiState.value.total > 0 && !vm.uiState.value.loading }
        // 25 members with pages of 20: first page holds 20 items, page 1, total 25 and more to
        // come.
        vm.uiState.value.let { assertEquals(listOf(20, 1, 25, true), listOf(it.items.size, it.page, it.total, it.hasMore)) }
        vm.loadMore()
        // The second page adds the last 5: 20 + 5 = 25 items, and hasMore turns false.
        Team.until { vm.uiState.value.page == 2 && !vm.uiState.value.loadingMore }
        vm.uiState.value.let { assertEquals(listOf(25, false), listOf(it.items.size, it.hasMore)) }
        vm.loadMore() // past the last page: nothing is asked
        // Checked right away, with no looper run, so no request was started.
        assertEquals(false, vm.uiState.value.loadingMore)
        val team = WholesaleMemberListViewModel(context as Application, WholesaleMemberListType.TEAM)
        Team.until { team.uiState.value.total > 0 && !team.uiState.value.loading }
        // The team list's first item is the first member made.
        assertEquals("规则会员1", team.uiState.value.items.first().nickname)
    }
}
