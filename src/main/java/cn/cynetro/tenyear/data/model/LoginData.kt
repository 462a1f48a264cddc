/*
 * Pairs the login token with the user profile; either may be null.
 */
package cn.cynetro.tenyear.data.model

data class LoginData(
    val token: String?,
    val user: UserInfo?
)
