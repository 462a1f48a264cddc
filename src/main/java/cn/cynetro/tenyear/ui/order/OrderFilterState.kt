/*
 * Immutable order search criteria; every field has a default, so OrderFilterState() gives a
 * starting filter.
 */
package cn.cynetro.tenyear.ui.order

data class OrderFilterState(
    val orderNo: String = "",
    val receiverName: String = "",
    val receiverMobile: String = "",
    val goodsName: String = "",
    val wholesaleUserId: Int? = null,
    val wholesaleInviteCode: String? = null,
    val wholesaleNickname: String = "",
    val includeSubordinates: Boolean = false,
    val dateFrom: String = "",
    val dateTo: String = "",
    val dateQuick: OrderDateQuick? = OrderDateQuick.LAST_7,
)
