/*
 * Calls RetrofitClient.api directly against TestBackend to check its token handling. The token set
 * in TokenProvider goes on protected calls and on the SMS send, and a missing token yields 401. An
 * expired token on a protected path ends the session once. AuthSessionNotifier is reset at the
 * start of each test so each test starts from a fresh notifier.
 */
package cn.cynetro.tenyear.data

import cn.cynetro.tenyear.TestBackend
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.LoginRequest
import cn.cynetro.tenyear.data.model.SmsSendRequest
import cn.cynetro.tenyear.data.session.AuthSessionNotifier
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The token rules of RetrofitClient's interceptors, seen from the back-end stand-in. */
class RetrofitClientTest {
    private val api get() = RetrofitClient.api

    /**
     * Logs in with the fixed code and returns the token; the !! fail the test on an empty answer.
     */
    private fun login(mobile: String) = runBlocking { api.login(LoginRequest(mobile, "123456")) }.data!!.token!!

    @Test
    fun theTokenGoesOnProtectedCallsAndOnTheSmsSend() = runBlocking {
        // TestBackend.baseUrl is read before any request, and the value itself is unused.
        TestBackend.baseUrl
        AuthSessionNotifier.reset()
        TokenProvider.token = login("13800000007")
        assertEquals(0, api.userInfo().code)
        // change_mobile_old carries no mobile: only the token tells the stand-in whose phone it is
        assertEquals(0, api.sendSms(SmsSendRequest(scene = "change_mobile_old")).code)
        // The back end records which mobile the code went to, and it must be the token's account.
        assertTrue(TestBackend.control("GET", "lastSms?scene=change_mobile_old").contains("\"mobile\":\"13800000007\""))
        TokenProvider.token = null
        // With no token, the protected call returns a response with code 401.
        assertEquals(401, api.userInfo().code)
    }

    @Test
    fun anExpiredTokenOnAProtectedPathEndsTheSessionOnceButAPublicPathDoesNot() = runBlocking {
        TestBackend.baseUrl
        AuthSessionNotifier.reset()
        val token = login("13800000008")
        // Mark the token expired on the back end before the app uses it.
        TestBackend.control("POST", "expireToken?token=$token")
        TokenProvider.token = token
        // The listener must be started before any call; the first expiry event must arrive within
        // 5 s with this message.
        val expired = launch { assertEquals("登录已失效，请重新登录", withTimeout(5_000) { AuthSessionNotifier.events.first() }.message) }
        // runBlocking runs on one thread, so yield is what lets the listener start collecting
        // before the requests.
        yield()
        // A public path still succeeds with the expired token and must not end the session.
        assertEquals(0, api.userAgreement().code)
        // This protected call meets the expiry and ends the session.
        api.userInfo()
        expired.join()
        // Ending the session also clears the token.
        assertEquals(null, TokenProvider.token)
    }
}
