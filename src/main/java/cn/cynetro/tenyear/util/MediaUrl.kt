package cn.cynetro.tenyear.util

import cn.cynetro.tenyear.config.AppConfig

/** 图片、文件地址：绝对地址原样返回，相对路径拼到接口域名上，空值为 null */
object MediaUrl {
    fun resolve(url: String?): String? {
        val value = url?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        if (value.startsWith("http://") || value.startsWith("https://")) return value
        return AppConfig.baseUrl.trimEnd('/') + "/" + value.trimStart('/')
    }
}
