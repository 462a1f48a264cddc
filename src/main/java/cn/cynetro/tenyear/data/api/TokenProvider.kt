package cn.cynetro.tenyear.data.api

/** 全局 Token 存储，供拦截器自动注入到请求头 */
object TokenProvider {
    /**
     * Volatile so interceptor threads see the latest assigned token.
     */
    @Volatile
    var token: String? = null
}
