package cn.cynetro.tenyear.config

object AppConfig {
    /**
     * Retrofit base URL; every ApiService request path is resolved against it.
     */
    const val BASE_URL = "https://api.shop.example"

    const val APP_VERSION = 103
}
