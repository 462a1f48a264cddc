/*
 * Decides from an HTTP status and a JSON body whether a response means the login has expired. It
 * also extracts the server message shown to the user.
 */
package cn.cynetro.tenyear.data.api

import com.google.gson.JsonParser

/**
 * 服务端业务 code 表示「登录已失效」时触发强制重登。
 * 注意：40302 不视为登录失效。
 */
object AuthErrorCodes {

    /** 常见登录失效 code，与响应中的 code 字段对齐 */
    private val codes = setOf(401, 40301, 40303, 10001, 10002, 20001)

    /** message 含以下子串时也视为登录失效（忽略大小写） */
    private val messageKeywords = listOf(
        "未登录", "登录失效", "登录已失效", "请登录", "请重新登录",
        "token失效", "token无效", "Token失效", "Token无效",
        "登录过期", "登录状态", "身份验证", "认证失败"
    )

    /**
     * HTTP 401 wins outright; otherwise the JSON code decides, with 40302 excluded before the set
     * check. Example: a code outside the set whose message contains a listed keyword gives true. A
     * missing code, non-object JSON or an unparsable body gives false.
     */
    fun isAuthError(httpCode: Int, body: String?): Boolean {
        if (httpCode == 401) return true
        if (body.isNullOrBlank()) return false
        return try {
            val json = JsonParser.parseString(body).asJsonObject
            val code = json.get("code")?.asInt ?: return false
            if (code == 40302) return false
            if (code in codes) return true
            val msg = json.get("message")?.asString ?: json.get("msg")?.asString ?: return false
            messageKeywords.any { msg.contains(it, ignoreCase = true) }
        } catch (_: Exception) {
            false
        }
    }

    /**
     * message takes precedence over msg. A missing field or a parse failure yields null.
     */
    fun parseMessage(body: String?): String? {
        if (body.isNullOrBlank()) return null
        return try {
            val json = JsonParser.parseString(body).asJsonObject
            json.get("message")?.asString ?: json.get("msg")?.asString
        } catch (_: Exception) {
            null
        }
    }
}
