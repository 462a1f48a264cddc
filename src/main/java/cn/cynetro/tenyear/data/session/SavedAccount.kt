package cn.cynetro.tenyear.data.session

import cn.cynetro.tenyear.data.model.UserInfo

/** 已登录过的账号（本地缓存） */
data class SavedAccount(
    val token: String,
    val user: UserInfo,
    val lastLoginAt: Long = System.currentTimeMillis()
)
