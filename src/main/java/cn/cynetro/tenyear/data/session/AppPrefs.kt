/*
 * Stores app-wide settings: the privacy consent flag and a goods search history saved as a JSON
 * string array. Reading the history falls back to an empty list, and every change rewrites the
 * whole array.
 */
package cn.cynetro.tenyear.data.session

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson

class AppPrefs(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Defaults to false until a value is written, so consent counts only once it has been stored.
     */
    var privacyConsentAccepted: Boolean
        get() = prefs.getBoolean(KEY_PRIVACY_CONSENT, false)
        set(value) {
            prefs.edit { putBoolean(KEY_PRIVACY_CONSENT, value) }
        }

    fun getGoodsSearchHistory(): List<String> {
        val json = prefs.getString(KEY_GOODS_SEARCH_HISTORY, null) ?: return emptyList()
        return runCatching {
            gson.fromJson(json, Array<String>::class.java)?.toList().orEmpty()
        }.getOrDefault(emptyList())
    }

    fun addGoodsSearchHistory(keyword: String) {
        val trimmed = keyword.trim()
        if (trimmed.isEmpty()) return
        // The keyword moves to the front and its earlier copies are dropped, with the list capped
        // at 20, so a 21st new keyword pushes out the oldest.
        val next = (listOf(trimmed) + getGoodsSearchHistory().filterNot { it == trimmed })
            .take(MAX_GOODS_SEARCH_HISTORY)
        prefs.edit { putString(KEY_GOODS_SEARCH_HISTORY, gson.toJson(next)) }
    }

    fun removeGoodsSearchHistory(keyword: String) {
        // Compares against the trimmed keyword because entries are stored trimmed; an emptied list
        // deletes the key instead of saving an empty array.
        val next = getGoodsSearchHistory().filterNot { it == keyword.trim() }
        prefs.edit {
            if (next.isEmpty()) remove(KEY_GOODS_SEARCH_HISTORY)
            else putString(KEY_GOODS_SEARCH_HISTORY, gson.toJson(next))
        }
    }

    fun clearGoodsSearchHistory() {
        prefs.edit { remove(KEY_GOODS_SEARCH_HISTORY) }
    }

    companion object {
        private const val PREFS_NAME = "ten_year_shop_app"
        private const val KEY_PRIVACY_CONSENT = "privacy_consent_accepted"
        private const val KEY_GOODS_SEARCH_HISTORY = "goods_search_history"
        private const val MAX_GOODS_SEARCH_HISTORY = 20
    }
}
