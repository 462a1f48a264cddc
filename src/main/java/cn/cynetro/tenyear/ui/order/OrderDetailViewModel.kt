package cn.cynetro.tenyear.ui.order

import cn.cynetro.tenyear.data.model.OrderDetailData

/** 完整收货地址：receiverAddress 优先，否则拼接 province+city+district。 */
fun buildFullAddress(detail: OrderDetailData): String {
    val addr = detail.receiverAddress?.trim().orEmpty()
    if (addr.isNotEmpty()) return addr
    // Blank parts are dropped and the rest joined with no separator. For example, 江苏省, 南京市 and a
    // blank district give 江苏省南京市. If all are blank, the result is empty.
    return listOf(detail.receiverProvince, detail.receiverCity, detail.receiverDistrict)
        .filter { !it.isNullOrBlank() }
        .joinToString("")
}
