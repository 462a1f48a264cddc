package cn.cynetro.tenyear.account

import org.junit.Assert.assertEquals
import org.junit.Test

/** Change mobile from settings: a code to the current number, then to the new one, then log in with it. */
class ChangeMobileTest : AccountAppTest() {

    @Test
    fun verifiesTheOldNumberThenBindsTheNewOne() {
        newUser("13600000301", "换号甲")
        launchAt("settings")
        waitForText("换号甲")
        click("手机号")
        waitForText("验证当前手机")
        click("获取验证码")
        waitForText("调试验证码：", substring = true)
        // the code went to this user's own number: the token reached sms/send
        val old = lastSms("change_mobile_old")
        assertEquals("13600000301", old["mobile"].asString)
        fill(0, old["code"].asString)
        click("去更换")
        waitForText("绑定新手机号")

        fill(0, "13600000301")
        click("获取验证码")
        toast("新手机号不能与当前手机号相同")
        fill(0, "1260000", clear = true)
        click("获取验证码")
        toast("请输入正确的新手机号")
        fill(0, "136 0000 0399", clear = true)
        click("获取验证码")
        waitForText("调试验证码：", substring = true)
        fill(1, lastSms("change_mobile_new", "13600000399")["code"].asString)
        click("确认更换")
        toast("手机号已更换")
        waitForText("136****0399")
        loginAs("13600000399")
    }
}
