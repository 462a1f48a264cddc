/*
 * Persists the login token and the current user, stored as Gson JSON, in a private
 * SharedPreferences file, and records each logged-in user in an AccountStore of saved accounts.
 * setUser reads the stored token after writing the user, so the token must be saved first for the
 * account to be recorded. saveLogin keeps that order.
 */
package cn.cynetro.tenyear.data.session

import android.content.Context
import androidx.core.content.edit
import cn.cynetro.tenyear.data.model.UserInfo
import cn.cynetro.tenyear.data.api.TokenProvider
import com.google.gson.Gson

/**
 * 登录会话管理：把 token、UserInfo、历史账号集合持久化。
 */
class SessionManager(context: Context) {

    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()
    private val accountStore = AccountStore(appContext)

    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)

    fun setToken(value: String?) {
        prefs.edit { putString(KEY_TOKEN, value) }
    }

    fun getUser(): UserInfo? {
        val json = prefs.getString(KEY_USER, null) ?: return null
        // Gson throws if the stored JSON cannot be parsed.
        return gson.fromJson(json, UserInfo::class.java)
    }

    fun setUser(value: UserInfo?) {
        prefs.edit {
            // A null user removes the key rather than storing a JSON null.
            if (value == null) remove(KEY_USER) else putString(KEY_USER, gson.toJson(value))
        }
        // 每次更新当前用户时：若有 token，就把它回写到历史账号集合。
        val t = getToken()
        if (value != null && !t.isNullOrBlank()) accountStore.upsert(t, value)
    }

    /**
     * A blank token counts as logged out.
     */
    fun isLoggedIn(): Boolean = !getToken().isNullOrBlank()

    /**
     * 一次性落地登录态：写 token + 当前用户。
     * 同时把这个账号加入本机历史账号集合。
     */
    fun saveLogin(token: String, user: UserInfo?) {
        // The token is written first so that setUser can read it back.
        setToken(token)
        setUser(user)
        if (user != null && token.isNotBlank()) accountStore.upsert(token, user)
    }

    /** 离开「添加账号」登录页而未登录成功时，恢复本会话保存的 token */
    fun restoreSessionToken() {
        // This sets TokenProvider's in-memory token to the persisted one, which is null when none
        // is stored.
        TokenProvider.token = getToken()
    }

    fun clear() {
        // This empties only this preferences file; saved accounts in AccountStore stay.
        prefs.edit { clear() }
    }

    /** 本机历史登录过的账号集合。 */
    fun accounts(): AccountStore = accountStore

    private companion object {
        const val PREFS_NAME = "ten_year_shop_session"
        const val KEY_TOKEN = "token"
        const val KEY_USER = "user"
    }
}
