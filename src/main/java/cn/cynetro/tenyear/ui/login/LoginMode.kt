/*
 * Two login modes, SMS and ACCOUNT, selecting how to log in.
 */
package cn.cynetro.tenyear.ui.login

/**
 * 登录方式枚举
 */
enum class LoginMode {
    SMS,
    ACCOUNT
}
