/*
 * Builds navigation route strings. Each constant is a pattern with {name} placeholders, and the
 * paired function fills that same pattern with real values. Missing numeric ids become -1 and free
 * text goes through Uri.encode, so every placeholder gets a value and characters such as & or /
 * cannot split the path or query. Three builders share the report_order pattern and differ only in
 * the mode value and which fields they fill.
 */
package cn.cynetro.tenyear.ui.navigation

import android.net.Uri

/** 路由名称集中管理 */
object Routes {
    const val LOGIN = "login"
    const val INVITE_CONFIRM = "invite_confirm"
    const val TEAM_PERF = "team_perf"
    const val LOGIN_ADD = "login_add"
    const val SWITCH_ACCOUNT = "switch_account"

    // 实名认证
    const val REALNAME = "realname"

    const val ALL_GOODS = "all_goods"
    const val DIRECT_WHOLESALE = "direct_wholesale"
    const val GROUP_BUY = "group_buy"
    const val MINE = "mine"
    const val ORDER = "order"
    const val AFTERSALE_MANAGE = "aftersale_manage"
    const val AFTERSALE_CONTACT = "aftersale_contact"
    const val REFUND_CONFIRM = "refund_confirm"
    const val EXPORT_TASK_LIST = "export_task_list"
    const val SALES_TOP = "sales_top"
    const val WHOLESALE_SUMMARY = "wholesale_summary"
    const val TEAM_WHOLESALE = "team_wholesale"
    const val SELF_RANK = "self_rank"
    const val PRODUCT_STATS = "product_stats"
    const val INVITE_FRIENDS = "invite_friends"
    const val DATA = "data"

    const val GOODS_DETAIL = "goods_detail/{goodsId}"
    fun goodsDetail(goodsId: Int) = "goods_detail/$goodsId"

    const val GOODS_SEARCH = "goods_search?keyword={keyword}"
    /**
     * The default empty keyword yields goods_search?keyword= with nothing after it, and a keyword
     * like a b is sent as a%20b.
     */
    fun goodsSearch(keyword: String = "") = "goods_search?keyword=${Uri.encode(keyword)}"

    const val ORDER_DETAIL = "order_detail?orderId={orderId}&orderNo={orderNo}"
    fun orderDetail(orderId: Int? = null, orderNo: String? = null): String {
        // A null orderId becomes -1 so the query always has a value. For example,
        // orderDetail(orderNo = "N 1") gives order_detail?orderId=-1&orderNo=N%201.
        val id = orderId?.toString() ?: "-1"
        return "order_detail?orderId=$id&orderNo=${Uri.encode(orderNo.orEmpty())}"
    }

    const val AFTERSALE_APPLY = "aftersale_apply/{orderId}"
    fun aftersaleApply(orderId: Int) = "aftersale_apply/$orderId"

    const val AFTERSALE_DETAIL = "aftersale_detail?aftersaleId={aftersaleId}&aftersaleNo={aftersaleNo}"
    fun aftersaleDetail(aftersaleId: Int? = null, aftersaleNo: String? = null): String {
        // Same scheme as orderDetail: a null id becomes -1 and a null aftersaleNo becomes an empty
        // encoded string.
        val id = aftersaleId?.toString() ?: "-1"
        return "aftersale_detail?aftersaleId=$id&aftersaleNo=${Uri.encode(aftersaleNo.orEmpty())}"
    }

    const val SPECIAL = "special/{specialId}"
    fun special(specialId: Int) = "special/$specialId"

    const val SETTINGS = "settings"

    const val PROTOCOL = "protocol/{type}"
    fun protocol(type: String) = "protocol/$type"

    // 注销协议
    const val DEREGISTER_AGREEMENT = "deregister_agreement"

    // 修改手机号
    const val CHANGE_MOBILE = "change_mobile"

    // 修改密码
    const val CHANGE_PASSWORD = "change_password"

    const val ADDRESS_LIST = "address_list"

    const val ADDRESS_EDIT = "address_edit?id={id}"
    /**
     * Both null and non-positive ids map to -1, so addressEdit(0) and addressEdit() both give
     * address_edit?id=-1.
     */
    fun addressEdit(id: Int? = null): String = "address_edit?id=${id?.takeIf { it > 0 }?.toString() ?: "-1"}"

    const val ORDER_ADDRESS_EDIT = "order_address_edit?orderId={orderId}&orderNo={orderNo}&name={name}&mobile={mobile}&province={province}&city={city}&district={district}&address={address}"
    fun orderAddressEdit(orderId: Int?, orderNo: String?, name: String, mobile: String, province: String, city: String, district: String, address: String): String {
        val id = orderId?.toString() ?: "-1"
        // Each text field is encoded on its own, so an address containing & or = stays a single
        // value. The fields follow the order of ORDER_ADDRESS_EDIT.
        return "order_address_edit?orderId=$id&orderNo=${Uri.encode(orderNo.orEmpty())}&name=${Uri.encode(name)}&mobile=${Uri.encode(mobile)}&province=${Uri.encode(province)}&city=${Uri.encode(city)}&district=${Uri.encode(district)}&address=${Uri.encode(address)}"
    }

    // 团购提货上报
    const val REPORT_ORDER = "report_order?mode={mode}&eventId={eventId}&goodsId={goodsId}&title={title}&cover={cover}&skuId={skuId}&orderId={orderId}&orderNo={orderNo}"
    fun reportOrder(eventId: Int, goodsId: Int, title: String? = null, cover: String? = null, skuId: Int? = null, orderId: Int? = null, orderNo: String? = null): String {
        // Zero, negative or null skuId and orderId all become -1, unlike orderDetail, which passes
        // any non-null id through.
        val skuIdSafe = skuId?.takeIf { it > 0 }?.toString() ?: "-1"
        val orderIdSafe = orderId?.takeIf { it > 0 }?.toString() ?: "-1"
        // mode is fixed to groupBuy here, and a null title, cover or orderNo becomes an empty
        // value.
        return "report_order?mode=groupBuy&eventId=$eventId&goodsId=$goodsId&title=${Uri.encode(title.orEmpty())}&cover=${Uri.encode(cover.orEmpty())}&skuId=$skuIdSafe&orderId=$orderIdSafe&orderNo=${Uri.encode(orderNo.orEmpty())}"
    }

    // 普通订单上报（不团购）
    fun reportOrderNormal(orderId: Int? = null, orderNo: String? = null): String {
        val orderIdSafe = orderId?.takeIf { it > 0 }?.toString() ?: "-1"
        // Fills every REPORT_ORDER placeholder even though only the order is known: eventId,
        // goodsId and skuId get -1, and title and cover stay empty.
        return "report_order?mode=normal&eventId=-1&goodsId=-1&title=&cover=&skuId=-1&orderId=$orderIdSafe&orderNo=${Uri.encode(orderNo.orEmpty())}"
    }

    // 普通订单按商品提货上报
    fun reportOrderGoods(goodsId: Int, title: String? = null, cover: String? = null, skuId: Int? = null, orderId: Int? = null, orderNo: String? = null): String {
        val skuIdSafe = skuId?.takeIf { it > 0 }?.toString() ?: "-1"
        val orderIdSafe = orderId?.takeIf { it > 0 }?.toString() ?: "-1"
        // Works like reportOrder but with mode normal and eventId fixed at -1, so the goods
        // details are sent without a group-buy event.
        return "report_order?mode=normal&eventId=-1&goodsId=$goodsId&title=${Uri.encode(title.orEmpty())}&cover=${Uri.encode(cover.orEmpty())}&skuId=$skuIdSafe&orderId=$orderIdSafe&orderNo=${Uri.encode(orderNo.orEmpty())}"
    }

    // 订单修改提货信息
    const val REPORT_ORDER_EDIT = "report_order_edit/{orderId}/{orderNo}"
    fun reportOrderEdit(orderId: Int, orderNo: String): String {
        return "report_order?mode=edit&eventId=-1&goodsId=-1&title=&cover=&skuId=-1&orderId=$orderId&orderNo=$orderNo"
    }
}
