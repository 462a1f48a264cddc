/*
 * Checks SessionManager's login storage and its account list in AccountStore on the Robolectric
 * application. Saving a login records an account, and clearing the session keeps the accounts. A
 * user without a key is never stored. restoreSessionToken puts the saved token back in
 * TokenProvider.
 */
package cn.cynetro.tenyear.data

import androidx.test.core.app.ApplicationProvider
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.UserInfo
import cn.cynetro.tenyear.data.session.AccountStore
import cn.cynetro.tenyear.data.session.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    /**
     * Robolectric gives each test fresh app storage, which the empty-list check in the second test
     * relies on.
     */
    private val session = SessionManager(ApplicationProvider.getApplicationContext())

    @Test
    fun loginIsSavedWithItsAccountAndClearKeepsTheAccounts() {
        session.saveLogin("t1", UserInfo(id = 7, mobile = "13800000007"))
        session.saveLogin("t2", UserInfo(id = 8, mobile = "13800000008"))
        // Saving id 7 again replaces that account and moves it to the front: t3, then t2.
        session.saveLogin("t3", UserInfo(id = 7, mobile = "13800000007", nickname = "again"))
        assertTrue(session.isLoggedIn())
        assertEquals(listOf("t3", "t2"), session.accounts().list().map { it.token })
        // clear logs the user out but leaves both stored accounts.
        session.clear()
        assertFalse(session.isLoggedIn())
        assertNull(session.getUser())
        assertEquals(2, session.accounts().list().size)
    }

    @Test
    fun aUserWithoutATokenOrKeyIsNotSavedAsAnAccount() {
        // setUser alone adds no account. A user with neither id nor mobile has no key, so
        // saveLogin stores none.
        session.setUser(UserInfo(id = 5))
        session.saveLogin("t", UserInfo(nickname = "no id, no mobile"))
        assertTrue(session.accounts().list().isEmpty())
        // The key uses the id when it is set, and falls back to the mobile when the id is 0.
        assertEquals("id:5", AccountStore.accountKey(UserInfo(id = 5, mobile = "13800000005")))
        assertEquals("mobile:13800000005", AccountStore.accountKey(UserInfo(id = 0, mobile = "13800000005")))
    }

    @Test
    fun leavingAnAddedLoginRestoresTheSessionsToken() {
        session.saveLogin("kept", UserInfo(id = 1))
        TokenProvider.token = null
        // restoreSessionToken takes the token from the saved session, since TokenProvider was just
        // emptied.
        session.restoreSessionToken()
        assertEquals("kept", TokenProvider.token)
    }
}
