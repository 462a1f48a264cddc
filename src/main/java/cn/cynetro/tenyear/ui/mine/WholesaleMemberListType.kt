package cn.cynetro.tenyear.ui.mine

/** 直属成员 / 团队成员。 */
enum class WholesaleMemberListType { DIRECT, TEAM }
