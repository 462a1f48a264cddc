/*
 * Extension helpers that resolve order identifiers and decide whether delete or report editing is
 * allowed. The delete and edit checks compare a cutoff time string against the device's local
 * clock through isOrderCutoffPassed.
 */
package cn.cynetro.tenyear.data.model

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** 优先使用 order_id，缺失时回退到 id */
fun OrderListItem.resolveOrderId(): Int? = orderId ?: id

/**
 * Null, empty or whitespace-only numbers all become null, and any other value comes back trimmed.
 */
fun OrderListItem.resolveOrderNo(): String? = orderNo?.trim()?.takeIf { it.isNotEmpty() }

/** 判断底部是否展示「删除」：以服务端 can_delete 为准；否则 fulfill_status 为 0 且未过截止删除时间时可删 */
fun OrderListItem.canShowDelete(): Boolean {
    return when {
        canDelete == true -> true
        canDelete == false -> false
        else -> {
            // With no server flag, only fulfill_status 0 qualifies, and a null status also fails
            // here.
            if (fulfillStatus != 0) return false
            val cutoff = cutoffDeleteAt?.trim().orEmpty()
            if (cutoff.isEmpty()) return true
            !isOrderCutoffPassed(cutoff)
        }
    }
}

/** fulfill_status 为 0 且未过截止删除时间时可修改上报信息 */
fun OrderListItem.canEditReport(): Boolean {
    if (fulfillStatus != 0) return false
    val cutoff = cutoffDeleteAt?.trim().orEmpty()
    if (cutoff.isEmpty()) return true
    return !isOrderCutoffPassed(cutoff)
}

/**
 * Unlike the list variant, this one reads cutoffStopDeleteTime and has no server can_delete
 * override.
 */
fun OrderDetailData.canShowDelete(): Boolean {
    if (fulfillStatus != 0) return false
    val stop = cutoffStopDeleteTime?.trim().orEmpty()
    if (stop.isEmpty()) return true
    return !isOrderCutoffPassed(stop)
}

fun isOrderCutoffPassed(raw: String): Boolean {
    val s = raw.trim()
    if (s.isEmpty()) return false
    val now = LocalDateTime.now()
    val patterns = listOf(
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd HH:mm",
        "yyyy-MM-dd'T'HH:mm:ss",
    )
    for (p in patterns) {
        val parsed = runCatching {
            LocalDateTime.parse(s, DateTimeFormatter.ofPattern(p))
        }.getOrNull() ?: continue
        // The first pattern that parses decides the result, and a cutoff exactly equal to now
        // already counts as passed.
        return !now.isBefore(parsed)
    }
    // Text matching none of the patterns counts as not passed, so the caller still allows the
    // action.
    return false
}
