/*
 * Builds the single ApiService used for network calls. Retrofit with Gson conversion sits on an
 * OkHttp client whose interceptors run in this order: token injection, session-expiry detection,
 * then header logging. The token is read from TokenProvider for each request, so changing
 * TokenProvider.token affects the next request without rebuilding the client. Expired sessions are
 * reported through AuthSessionNotifier, whose events the UI collects.
 */
package cn.cynetro.tenyear.data.api

import cn.cynetro.tenyear.config.AppConfig
import cn.cynetro.tenyear.data.session.AuthSessionNotifier
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    /**
     * 显式声明「跳过 token 自动注入」：请求头值为 "1" 时不注入 token。
     */
    const val HEADER_SKIP_AUTH = "X-Skip-Auth"

    /** 以下路径为公开接口，即使未加 X-Skip-Auth 也不注入 token */
    private val noAuthPathKeywords = listOf("/user/login", "/protocol/", "/banner/list")

    private val authInterceptor = Interceptor { chain ->
        val original = chain.request()
        val path = original.url.encodedPath
        // Either marker skips injection. The path test is a substring match, so "/api/user/login"
        // matches "/user/login".
        val skipAuth = original.header(HEADER_SKIP_AUTH) == "1" ||
            noAuthPathKeywords.any { path.contains(it) }
        // The marker header is removed whether or not it was set, so it never reaches the server.
        val requestBuilder = original.newBuilder().removeHeader(HEADER_SKIP_AUTH)
        if (!skipAuth) {
            TokenProvider.token?.takeIf { it.isNotBlank() }?.let { token ->
                requestBuilder
                    .header("token", token)
                    .header("Authorization", token)
                .header("Ba-User-Token", token)
            }
        }
        chain.proceed(requestBuilder.build())
    }

    /** 带 token 的请求返回登录失效时通知 UI 跳转登录页 */
    private val sessionExpiredInterceptor = Interceptor { chain ->
        val request = chain.request()
        val path = request.url.encodedPath
        // The token header is present only when authInterceptor added it. Requests sent with
        // X-Skip-Auth, or sent while no token is stored, are never reported as expired.
        val hadToken = !request.header("token").isNullOrBlank()
        val response = chain.proceed(request)
        val skipAuth = noAuthPathKeywords.any { path.contains(it) }
        if (!skipAuth && hadToken) {
            // peekBody copies at most 64 KiB without consuming the response, so callers can still
            // read the full body. A larger body is cut off and fails to parse, and then only an
            // HTTP 401 counts as expired.
            val bodyStr = response.peekBody(64 * 1024).string()
            if (AuthErrorCodes.isAuthError(response.code, bodyStr)) {
                val message = AuthErrorCodes.parseMessage(bodyStr)
                AuthSessionNotifier.notifyExpired(message)
            }
        }
        response
    }

    /** 仅打印请求/响应头（隐去 token 相关头），不打印请求体与响应体 */
    private val logging = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.HEADERS
        redactHeader("token")
        redactHeader("Authorization")
        redactHeader("Ba-User-Token")
    }

    /**
     * Interceptors run in the order added. The expiry check therefore sees the token headers set
     * by authInterceptor, and the logger sees the final headers with the token values redacted.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .addInterceptor(authInterceptor)
        .addInterceptor(sessionExpiredInterceptor)
        .addInterceptor(logging)
        .build()

    /**
     * lazy builds the service on first use. AppConfig.baseUrl, including any tenyear.baseUrl
     * system property, is read once at that moment.
     */
    val api: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(AppConfig.baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
