package cn.cynetro.tenyear.mine

import android.os.Looper
import cn.cynetro.tenyear.TestBackend
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.InviteAuditRequest
import cn.cynetro.tenyear.data.model.LoginRequest
import com.google.gson.JsonParser
import java.net.URLEncoder
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Builds this package's own accounts in the stand-in: fresh users under seed user 8, each with an own team. */
object Team {
    /** Numbers for new mobiles, kept JVM-wide: Robolectric may load this object again per sandbox, the stand-in stays. */
    private fun next(): Int = synchronized(System.getProperties()) {
        val n = (System.getProperty("mine.team.next") ?: "0").toInt() + 1
        System.setProperty("mine.team.next", n.toString())
        n
    }

    class Member(val mobile: String, val nickname: String, val token: String, val inviteCode: String)

    /** A new member approved by [inviter] (seed user 8 when null). */
    fun newMember(nickname: String, inviter: Member? = null): Member {
        val inv = inviter ?: login("13800000008")
        val mobile = "1370808" + "%04d".format(next())
        val logId = register(inv, mobile, nickname)
        call(inv.token) { RetrofitClient.api.inviteAudit(InviteAuditRequest(logId, "approve")) }
        return login(mobile)
    }

    /** A pending invite log under [inviter] (an invitee who registered through its link); returns the log id. */
    fun register(inviter: Member, mobile: String, nickname: String): Long {
        val body = TestBackend.control(
            "POST", "h5/invite/register?code=${inviter.inviteCode}&mobile=$mobile&nickname=${URLEncoder.encode(nickname, "UTF-8")}"
        )
        return JsonParser.parseString(body).asJsonObject["data"].asLong
    }

    fun pendingMobile() = "1360808" + "%04d".format(next())

    fun login(mobile: String): Member {
        val data = runBlocking { RetrofitClient.api.login(LoginRequest(mobile, "123456")) }.data!!
        return Member(mobile, data.user!!.nickname!!, data.token!!, data.user!!.inviteCode!!)
    }

    /** Runs the main looper until [condition] holds (network replies arrive through it). */
    fun until(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    fun <T> call(token: String, block: suspend () -> T): T {
        val saved = TokenProvider.token
        TokenProvider.token = token
        try {
            return runBlocking { block() }
        } finally {
            TokenProvider.token = saved
        }
    }
}
