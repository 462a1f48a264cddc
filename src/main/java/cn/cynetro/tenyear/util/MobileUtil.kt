package cn.cynetro.tenyear.util

/** 大陆手机号：输入只留数字、最多 11 位；1 开头、第二位 3-9 的 11 位数字为有效 */
object MobileUtil {
    private val PATTERN = Regex("^1[3-9]\\d{9}$")

    fun normalizeInput(value: String): String = value.filter { it.isDigit() }.take(11)

    fun isValid(mobile: String?): Boolean = mobile != null && PATTERN.matches(mobile)
}
