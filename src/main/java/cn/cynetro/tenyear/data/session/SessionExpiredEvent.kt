package cn.cynetro.tenyear.data.session

/** 登录过期事件 */
data class SessionExpiredEvent(val message: String? = null)
