/*
 * Maps a WholesaleSwitchItem to the brief user form.
 */
package cn.cynetro.tenyear.data.model

/**
 * 转换为 [WholesaleUserBrief]，前两个参数都取 `userId`。
 */
fun WholesaleSwitchItem.toBrief(): WholesaleUserBrief {
    // Arguments are positional, so their order must match WholesaleUserBrief's constructor.
    return WholesaleUserBrief(
        userId,
        userId,
        nickname,
        inviteCode,
        avatar,
        agentLevelName,
        isSelf,
    )
}
