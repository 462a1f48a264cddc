/*
 * Pins how AuthErrorCodes decides that an answer means the login has expired, and how it reads an
 * error message from a JSON body.
 */
package cn.cynetro.tenyear.data

import cn.cynetro.tenyear.data.api.AuthErrorCodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AuthErrorCodesTest {
    @Test
    fun expiryIsHttp401AnExpiryCodeOrAnExpiryWordButNever40302() {
        assertTrue(AuthErrorCodes.isAuthError(401, null))
        // Code 10002 counts even on HTTP 200.
        assertTrue(AuthErrorCodes.isAuthError(200, """{"code":10002,"message":"x"}"""))
        // With code 0, the token word in msg still counts.
        assertTrue(AuthErrorCodes.isAuthError(200, """{"code":0,"msg":"TOKEN无效"}"""))
        // 40302 never counts, even with a re-login message.
        assertFalse(AuthErrorCodes.isAuthError(200, """{"code":40302,"message":"请重新登录"}"""))
        assertFalse(AuthErrorCodes.isAuthError(200, """{"code":1,"message":"密码错误"}"""))
        // A login message without a code does not count.
        assertFalse(AuthErrorCodes.isAuthError(200, """{"message":"未登录"}"""))
        // A body that is not JSON is not an auth error.
        assertFalse(AuthErrorCodes.isAuthError(200, "<html>"))
    }

    @Test
    fun messagePrefersMessageOverMsg() {
        // message wins when both fields are present.
        assertEquals("a", AuthErrorCodes.parseMessage("""{"message":"a","msg":"b"}"""))
        assertEquals("b", AuthErrorCodes.parseMessage("""{"msg":"b"}"""))
        // A body that is not JSON gives null.
        assertNull(AuthErrorCodes.parseMessage("not json"))
    }
}
