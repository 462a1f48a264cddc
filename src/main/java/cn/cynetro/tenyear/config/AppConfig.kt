package cn.cynetro.tenyear.config

object AppConfig {
    /**
     * Retrofit base URL; every ApiService request path is resolved against it.
     */
    const val BASE_URL = "https://api.shop.example"

    /** BASE_URL, unless the system property tenyear.baseUrl points the app at another back-end (a local stand-in). */
    val baseUrl: String get() = System.getProperty("tenyear.baseUrl") ?: BASE_URL

    const val APP_VERSION = 103
}
