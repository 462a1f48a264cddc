/*
 * Keeps previously logged-in accounts as one JSON array in private shared preferences. Each write
 * reads the whole list, edits it in memory and saves it back. Accounts are matched by a key taken
 * from the user's id or mobile number, and upsert never adds a user that has neither.
 */
package cn.cynetro.tenyear.data.session

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import cn.cynetro.tenyear.data.model.UserInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 账号列表：本地缓存 token + userInfo。
 */
class AccountStore(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    fun list(): List<SavedAccount> {
        // Missing or unparsable JSON yields an empty list, and results are ordered newest login
        // first.
        val json = prefs.getString(KEY_ACCOUNTS, null) ?: return emptyList()
        return runCatching {
            val type = object : TypeToken<List<SavedAccount>>() {}.type
            gson.fromJson<List<SavedAccount>>(json, type) ?: emptyList()
        }.getOrDefault(emptyList()).sortedByDescending { it.lastLoginAt }
    }

    fun upsert(token: String, user: UserInfo) {
        if (token.isBlank()) return
        // Logging in again to a known account replaces its entry and moves it to the front with a
        // fresh timestamp.
        val key = accountKey(user) ?: return
        val now = System.currentTimeMillis()
        val kept = list().filterNot { accountKey(it.user) == key }
        val next = listOf(SavedAccount(token = token, user = user, lastLoginAt = now)) + kept
        save(next)
    }

    fun remove(account: SavedAccount) {
        val key = accountKey(account.user) ?: return
        val next = list().filterNot { accountKey(it.user) == key }
        save(next)
    }

    fun removeByKey(key: String) {
        val next = list().filterNot { accountKey(it.user) == key }
        save(next)
    }

    private fun save(accounts: List<SavedAccount>) {
        prefs.edit { putString(KEY_ACCOUNTS, gson.toJson(accounts)) }
    }

    companion object {
        private const val PREFS_NAME = "ten_year_shop_accounts"
        private const val KEY_ACCOUNTS = "accounts"

        /**
         * A positive id wins, so id 5 gives "id:5" even when a mobile exists; otherwise a
         * non-blank mobile gives a "mobile:" key.
         */
        fun accountKey(user: UserInfo?): String? {
            if (user == null) return null
            user.id?.takeIf { it > 0L }?.let { return "id:$it" }
            user.mobile?.takeIf { it.isNotBlank() }?.let { return "mobile:$it" }
            return null
        }
    }
}
