/*
 * Holds the details of one order as Gson reads them from JSON: dates, fulfilment status, quantity,
 * prices, the receiver, express and shipping data, the nested goods, a logistics list and an
 * after-sale summary.
 */
package cn.cynetro.tenyear.data.model

import com.google.gson.annotations.SerializedName

data class OrderDetailData(
    val id: Int? = null,
    @SerializedName("order_id") val orderId: Int? = null,
    @SerializedName("order_no") val orderNo: String? = null,
    @SerializedName("order_date") val orderDate: String? = null,
    val createtime: String? = null,
    @SerializedName("fulfill_status") val fulfillStatus: Int? = null,
    @SerializedName("fulfill_status_text") val fulfillStatusText: String? = null,
    @SerializedName("wholesale_name") val wholesaleName: String? = null,
    val goods: OrderGoodsSnapshot? = null,
    val qty: Int? = null,
    val freight: Double? = null,
    @SerializedName("retail_price") val retailPrice: Double? = null,
    @SerializedName("amount_retail") val amountRetail: Double? = null,
    @SerializedName("submit_price") val submitPrice: Double? = null,
    @SerializedName("amount_submit") val amountSubmit: Double? = null,
    @SerializedName("receiver_name") val receiverName: String? = null,
    @SerializedName("receiver_mobile") val receiverMobile: String? = null,
    @SerializedName("receiver_address") val receiverAddress: String? = null,
    @SerializedName("receiver_province") val receiverProvince: String? = null,
    @SerializedName("receiver_city") val receiverCity: String? = null,
    @SerializedName("receiver_district") val receiverDistrict: String? = null,
    @SerializedName("express_company") val expressCompany: String? = null,
    @SerializedName("express_no") val expressNo: String? = null,
    @SerializedName("cutoff_order_at") val cutoffStopOrderTime: String? = null,
    @SerializedName("cutoff_delete_at") val cutoffStopDeleteTime: String? = null,
    @SerializedName("ship_time") val shipTime: String? = null,
    val logistics: List<OrderLogisticsItem>? = null,
    val aftersale: OrderAftersaleSummary? = null
)
