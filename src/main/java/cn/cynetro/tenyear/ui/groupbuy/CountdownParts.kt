package cn.cynetro.tenyear.ui.groupbuy

/** 倒计时拆分成的天/时/分/秒. */
data class CountdownParts(val days: Int, val hours: Int, val minutes: Int, val seconds: Int)
