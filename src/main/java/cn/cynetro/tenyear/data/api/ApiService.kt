/*
 * Declares the app's remote HTTP contract as a Retrofit interface. Each suspend method maps to one
 * relative endpoint path, and Retrofit builds the request from the annotations: query parameters,
 * a @Body object encoded by the instance's converter, one multipart part, or an extra header. Each
 * reply is decoded into ApiResponse wrapping a type specific to that endpoint, or Any? when no
 * typed payload is read. The interface holds no state and its methods do not call one another, so
 * any order between calls is left to callers. A nullable query argument left at null is dropped
 * from the URL, so a null default means the parameter is not sent.
 */
package cn.cynetro.tenyear.data.api

import cn.cynetro.tenyear.data.model.AddressListData
import cn.cynetro.tenyear.data.model.AddressParseData
import cn.cynetro.tenyear.data.model.AddressParseRequest
import cn.cynetro.tenyear.data.model.AddressSaveRequest
import cn.cynetro.tenyear.data.model.AftersaleApplyData
import cn.cynetro.tenyear.data.model.AftersaleApplyRequest
import cn.cynetro.tenyear.data.model.AftersaleContactData
import cn.cynetro.tenyear.data.model.AftersaleDetailData
import cn.cynetro.tenyear.data.model.AftersaleExportRequest
import cn.cynetro.tenyear.data.model.AftersaleListData
import cn.cynetro.tenyear.data.model.AftersaleReasonOptionsData
import cn.cynetro.tenyear.data.model.ApiResponse
import cn.cynetro.tenyear.data.model.AreaListData
import cn.cynetro.tenyear.data.model.BannerListData
import cn.cynetro.tenyear.data.model.DeregisterStatusData
import cn.cynetro.tenyear.data.model.ExportTaskDelData
import cn.cynetro.tenyear.data.model.ExportTaskDelRequest
import cn.cynetro.tenyear.data.model.ExportTaskDownloadData
import cn.cynetro.tenyear.data.model.ExportTaskItem
import cn.cynetro.tenyear.data.model.ExportTaskListData
import cn.cynetro.tenyear.data.model.GoodsCategoryListData
import cn.cynetro.tenyear.data.model.GoodsDetailData
import cn.cynetro.tenyear.data.model.GoodsListData
import cn.cynetro.tenyear.data.model.GoodsSkuListData
import cn.cynetro.tenyear.data.model.GroupBuyEventData
import cn.cynetro.tenyear.data.model.GroupBuyGoodsListData
import cn.cynetro.tenyear.data.model.GroupBuyReportOrderData
import cn.cynetro.tenyear.data.model.GroupBuyReportOrderRequest
import cn.cynetro.tenyear.data.model.InviteAuditListData
import cn.cynetro.tenyear.data.model.InviteAuditRequest
import cn.cynetro.tenyear.data.model.InviteCreateData
import cn.cynetro.tenyear.data.model.LoginData
import cn.cynetro.tenyear.data.model.LoginRequest
import cn.cynetro.tenyear.data.model.OrderDeleteData
import cn.cynetro.tenyear.data.model.OrderDeleteRequest
import cn.cynetro.tenyear.data.model.OrderDetailData
import cn.cynetro.tenyear.data.model.OrderExportRequest
import cn.cynetro.tenyear.data.model.OrderListData
import cn.cynetro.tenyear.data.model.OrderLogisticsData
import cn.cynetro.tenyear.data.model.OrderReportData
import cn.cynetro.tenyear.data.model.OrderReportRequest
import cn.cynetro.tenyear.data.model.OrderUpdateReceiverData
import cn.cynetro.tenyear.data.model.OrderUpdateReceiverRequest
import cn.cynetro.tenyear.data.model.ProtocolBundleData
import cn.cynetro.tenyear.data.model.ProtocolDetailData
import cn.cynetro.tenyear.data.model.RealnameFaceData
import cn.cynetro.tenyear.data.model.RealnameFaceRequest
import cn.cynetro.tenyear.data.model.RealnameIdcardData
import cn.cynetro.tenyear.data.model.RealnameIdcardRequest
import cn.cynetro.tenyear.data.model.RealnameStatusData
import cn.cynetro.tenyear.data.model.RefundConfirmData
import cn.cynetro.tenyear.data.model.RefundConfirmListData
import cn.cynetro.tenyear.data.model.RefundConfirmRequest
import cn.cynetro.tenyear.data.model.SmsSendData
import cn.cynetro.tenyear.data.model.SmsSendRequest
import cn.cynetro.tenyear.data.model.SpecialDetailData
import cn.cynetro.tenyear.data.model.SpecialGoodsListData
import cn.cynetro.tenyear.data.model.StatsOverviewData
import cn.cynetro.tenyear.data.model.UpdateMobileData
import cn.cynetro.tenyear.data.model.UpdateMobileRequest
import cn.cynetro.tenyear.data.model.UpdateNicknameData
import cn.cynetro.tenyear.data.model.UpdateNicknameRequest
import cn.cynetro.tenyear.data.model.UpdatePasswordData
import cn.cynetro.tenyear.data.model.UpdatePasswordRequest
import cn.cynetro.tenyear.data.model.UploadAvatarData
import cn.cynetro.tenyear.data.model.UserInfo
import cn.cynetro.tenyear.data.model.UserStats
import cn.cynetro.tenyear.data.model.VerifyOldMobileRequest
import cn.cynetro.tenyear.data.model.VersionCheckData
import cn.cynetro.tenyear.data.model.WholesaleDetailsData
import cn.cynetro.tenyear.data.model.WholesaleLevelOptionsData
import cn.cynetro.tenyear.data.model.WholesaleMemberListData
import cn.cynetro.tenyear.data.model.WholesaleProductStatsData
import cn.cynetro.tenyear.data.model.WholesaleSalesTopData
import cn.cynetro.tenyear.data.model.WholesaleSelfRankData
import cn.cynetro.tenyear.data.model.WholesaleSummaryData
import cn.cynetro.tenyear.data.model.WholesaleSwitchListData
import cn.cynetro.tenyear.data.model.WholesaleTeamPerfData
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * No path starts with a slash, so Retrofit resolves each one against the configured base URL's
 * path rather than the host root. The methods return ApiResponse directly instead of Response, so
 * a non-2xx status surfaces as an HttpException and a transport failure as an IOException thrown
 * from the suspend call. Only a 2xx body is decoded into ApiResponse.
 */
interface ApiService {

    // ---- Banner ----
    @GET("api/app/banner/list")
    suspend fun bannerList(@Query("business_id") businessId: Int? = null): ApiResponse<BannerListData>

    // ---- User ----
    @POST("api/app/user/login")
    suspend fun login(@Body body: LoginRequest): ApiResponse<LoginData>

    /**
     * The caller builds the full request object; nothing is added to the body here, so every field
     * the server needs must already be set.
     */
    @POST("api/app/user/updatePassword")
    suspend fun updatePassword(@Body body: UpdatePasswordRequest): ApiResponse<UpdatePasswordData>

    /**
     * The data slot is Any?, so only what ApiResponse itself carries is typed, and any payload
     * comes back in whatever generic shape the converter produces.
     */
    @POST("api/app/user/verifyOldMobile")
    suspend fun verifyOldMobile(@Body body: VerifyOldMobileRequest): ApiResponse<Any?>

    @POST("api/app/user/updateMobile")
    suspend fun updateMobile(@Body body: UpdateMobileRequest): ApiResponse<UpdateMobileData>

    @GET("api/app/user/info")
    suspend fun userInfo(): ApiResponse<UserInfo>

    @GET("api/app/user/stats")
    suspend fun userStats(): ApiResponse<UserStats>

    @POST("api/app/user/updateNickname")
    suspend fun updateNickname(@Body body: UpdateNicknameRequest): ApiResponse<UpdateNicknameData>

    /**
     * deregister takes no body and returns the same DeregisterStatusData as deregisterStatus, so
     * one type describes the state both right after the request and when it is read later.
     */
    @POST("api/app/user/deregister")
    suspend fun deregister(): ApiResponse<DeregisterStatusData>

    @GET("api/app/user/deregisterStatus")
    suspend fun deregisterStatus(): ApiResponse<DeregisterStatusData>

    /**
     * Like verifyOldMobile, this returns an untyped payload.
     */
    @POST("api/app/user/cancelDeregister")
    suspend fun cancelDeregister(): ApiResponse<Any?>

    @GET("api/app/user/realnameStatus")
    suspend fun realnameStatus(): ApiResponse<RealnameStatusData>

    @POST("api/app/user/realnameIdcard")
    suspend fun realnameIdcard(@Body body: RealnameIdcardRequest): ApiResponse<RealnameIdcardData>

    @POST("api/app/user/realnameFaceVerify")
    suspend fun realnameFaceVerify(@Body body: RealnameFaceRequest): ApiResponse<RealnameFaceData>

    /**
     * directWholesale and teamWholesale differ only in path. Both take the same two optional
     * paging parameters and decode WholesaleMemberListData. With both arguments null the URL
     * carries no query string, and paging defaults are left to the server.
     */
    @GET("api/app/user/directWholesale")
    suspend fun directWholesale(
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
    ): ApiResponse<WholesaleMemberListData>

    @GET("api/app/user/teamWholesale")
    suspend fun teamWholesale(
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
    ): ApiResponse<WholesaleMemberListData>

    @Multipart
    @POST("api/app/user/uploadAvatar")
    suspend fun uploadAvatar(@Part file: MultipartBody.Part): ApiResponse<UploadAvatarData>

    // ---- Invite ----
    @POST("api/app/invite/create")
    suspend fun createInvite(): ApiResponse<InviteCreateData>

    /**
     * Returns an untyped payload, so success can only be judged from ApiResponse itself.
     */
    @POST("api/app/invite/audit")
    suspend fun inviteAudit(@Body body: InviteAuditRequest): ApiResponse<Any?>

    /**
     * Unlike the other paged calls, page and page_size are non-null Strings with no default, so
     * they are always sent and the caller formats the numbers. For example, status = null, page =
     * "1", pageSize = "20" gives ?page=1&page_size=20.
     */
    @GET("api/app/invite/audit/list")
    suspend fun inviteAuditList(
        @Query("status") status: String? = null,
        @Query("page") page: String,
        @Query("page_size") pageSize: String,
    ): ApiResponse<InviteAuditListData>

    // ---- Sms ----
    @POST("api/app/sms/send")
    suspend fun sendSms(@Body body: SmsSendRequest): ApiResponse<SmsSendData>

    /**
     * Posts to the same path with the same body and response types as sendSms; the only difference
     * is the X-Skip-Auth header, which defaults to "1". Because skipAuth comes before the required
     * body, a caller must name the body argument (sendLoginSms(body = req)) to keep the default
     * header value.
     */
    @POST("api/app/sms/send")
    suspend fun sendLoginSms(
        @Header("X-Skip-Auth") skipAuth: String = "1",
        @Body body: SmsSendRequest,
    ): ApiResponse<SmsSendData>

    // ---- Version ----
    @GET("api/app/version/check")
    suspend fun checkVersion(
        @Query("platform") platform: String = "android",
        @Query("version_code") versionCode: Int,
    ): ApiResponse<VersionCheckData>

    // ---- Address ----
    @GET("api/app/address/list")
    suspend fun addressList(): ApiResponse<AddressListData>

    /**
     * With keyword left null no keyword parameter is sent. The reply uses the same AddressListData
     * as addressList.
     */
    @GET("api/app/address/search")
    suspend fun addressSearch(
        @Query("keyword") keyword: String? = null,
    ): ApiResponse<AddressListData>

    /**
     * pid is a non-null Int defaulting to 0, so it is always in the query: areaChildren() requests
     * ?pid=0 and areaChildren(pid = 12) requests ?pid=12.
     */
    @GET("api/app/area/children")
    suspend fun areaChildren(
        @Query("pid") pid: Int = 0,
    ): ApiResponse<AreaListData>

    @POST("api/app/address/parse")
    suspend fun addressParse(@Body body: AddressParseRequest): ApiResponse<AddressParseData>

    /**
     * Returns an untyped payload; nothing about a saved record is decoded here.
     */
    @POST("api/app/address/save")
    suspend fun addressSave(@Body body: AddressSaveRequest): ApiResponse<Any?>

    @DELETE("api/app/address/del")
    suspend fun addressDel(@Query("id") id: Int): ApiResponse<Any?>

    // ---- Protocol ----
    @GET("api/app/protocol/get")
    suspend fun protocolGet(): ApiResponse<ProtocolBundleData>

    /**
     * userAgreement, privacyPolicy and deregisterAgreement all decode ProtocolDetailData, while
     * protocolGet decodes a separate ProtocolBundleData.
     */
    @GET("api/app/protocol/userAgreement")
    suspend fun userAgreement(): ApiResponse<ProtocolDetailData>

    @GET("api/app/protocol/privacyPolicy")
    suspend fun privacyPolicy(): ApiResponse<ProtocolDetailData>

    @GET("api/app/protocol/deregisterAgreement")
    suspend fun deregisterAgreement(): ApiResponse<ProtocolDetailData>

    // ---- Goods ----
    @GET("api/app/goods/categoryList")
    suspend fun goodsCategoryList(
        @Query("business_id") businessId: Int? = null,
    ): ApiResponse<GoodsCategoryListData>

    /**
     * Query parameters appear in declaration order, and null ones are skipped. For example,
     * goodsList(categoryId = 3, page = 1) requests api/app/goods/list?category_id=3&page=1, with
     * business_id, keyword and page_size absent.
     */
    @GET("api/app/goods/list")
    suspend fun goodsList(
        @Query("business_id") businessId: Int? = null,
        @Query("category_id") categoryId: Int? = null,
        @Query("keyword") keyword: String? = null,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
    ): ApiResponse<GoodsListData>

    /**
     * goods_id is required and always sent; business_id is optional. groupBuySkuList decodes the
     * same GoodsSkuListData but keys on event_id and goods_id instead.
     */
    @GET("api/app/goods/skuList")
    suspend fun goodsSkuList(
        @Query("goods_id") goodsId: Int,
        @Query("business_id") businessId: Int? = null,
    ): ApiResponse<GoodsSkuListData>

    @GET("api/app/goods/detail")
    suspend fun goodsDetail(
        @Query("goods_id") goodsId: Int,
        @Query("business_id") businessId: Int? = null,
    ): ApiResponse<GoodsDetailData>

    // ---- Special ----
    @GET("api/app/special/detail")
    suspend fun specialDetail(@Query("special_id") specialId: Int): ApiResponse<SpecialDetailData>

    /**
     * special_id is a non-null Int and always sent; paging is optional.
     */
    @GET("api/app/special/goodsList")
    suspend fun specialGoodsList(
        @Query("special_id") specialId: Int,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
    ): ApiResponse<SpecialGoodsListData>

    // ---- GroupBuy ----
    @GET("api/app/groupBuy/event")
    suspend fun groupBuyEvent(
        @Query("event_id") eventId: Int? = null,
        @Query("event_date") eventDate: String? = null,
    ): ApiResponse<GroupBuyEventData>

    /**
     * event_id is required, while tab_type, paging and keyword are dropped when null.
     * groupBuyEvent takes both of its identifiers as optional.
     */
    @GET("api/app/groupBuy/goodsList")
    suspend fun groupBuyGoodsList(
        @Query("event_id") eventId: Int,
        @Query("tab_type") tabType: Int? = null,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
        @Query("keyword") keyword: String? = null,
    ): ApiResponse<GroupBuyGoodsListData>

    @GET("api/app/groupBuy/skuList")
    suspend fun groupBuySkuList(
        @Query("event_id") eventId: Int,
        @Query("goods_id") goodsId: Int,
    ): ApiResponse<GoodsSkuListData>

    @POST("api/app/groupBuy/reportOrder")
    suspend fun groupBuyReportOrder(@Body body: GroupBuyReportOrderRequest): ApiResponse<GroupBuyReportOrderData>

    // ---- Wholesale ----
    @GET("api/app/wholesale/summary")
    suspend fun wholesaleSummary(
        @Query("range_type") rangeType: String? = null,
        @Query("date_from") dateFrom: String? = null,
        @Query("date_to") dateTo: String? = null,
        @Query("user_id") userId: Int? = null,
        @Query("invite_code") inviteCode: String? = null,
    ): ApiResponse<WholesaleSummaryData>

    /**
     * details, productStats and teamPerf take the same five filters as wholesaleSummary in the
     * same order, then add page and page_size. Each filter left null is omitted, so range_type and
     * the date_from/date_to window can be sent together or separately; how they combine is decided
     * by the server.
     */
    @GET("api/app/wholesale/details")
    suspend fun wholesaleDetails(
        @Query("range_type") rangeType: String? = null,
        @Query("date_from") dateFrom: String? = null,
        @Query("date_to") dateTo: String? = null,
        @Query("user_id") userId: Int? = null,
        @Query("invite_code") inviteCode: String? = null,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
    ): ApiResponse<WholesaleDetailsData>

    @GET("api/app/wholesale/productStats")
    suspend fun wholesaleProductStats(
        @Query("range_type") rangeType: String? = null,
        @Query("date_from") dateFrom: String? = null,
        @Query("date_to") dateTo: String? = null,
        @Query("user_id") userId: Int? = null,
        @Query("invite_code") inviteCode: String? = null,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
    ): ApiResponse<WholesaleProductStatsData>

    @GET("api/app/wholesale/teamPerf")
    suspend fun wholesaleTeamPerf(
        @Query("range_type") rangeType: String? = null,
        @Query("date_from") dateFrom: String? = null,
        @Query("date_to") dateTo: String? = null,
        @Query("user_id") userId: Int? = null,
        @Query("invite_code") inviteCode: String? = null,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
    ): ApiResponse<WholesaleTeamPerfData>

    @GET("api/app/wholesale/levelOptions")
    suspend fun wholesaleLevelOptions(): ApiResponse<WholesaleLevelOptionsData>

    /**
     * Adds a single date, level_code and top_n to the shared filters. Called with every argument
     * null, it sends no query string at all.
     */
    @GET("api/app/wholesale/salesTop")
    suspend fun wholesaleSalesTop(
        @Query("date") date: String? = null,
        @Query("date_from") dateFrom: String? = null,
        @Query("date_to") dateTo: String? = null,
        @Query("range_type") rangeType: String? = null,
        @Query("level_code") levelCode: String? = null,
        @Query("user_id") userId: Int? = null,
        @Query("invite_code") inviteCode: String? = null,
        @Query("top_n") topN: Int? = null,
    ): ApiResponse<WholesaleSalesTopData>

    /**
     * Takes the shared filters plus level_code and paging, in this parameter order.
     */
    @GET("api/app/wholesale/selfRank")
    suspend fun wholesaleSelfRank(
        @Query("range_type") rangeType: String? = null,
        @Query("date_from") dateFrom: String? = null,
        @Query("date_to") dateTo: String? = null,
        @Query("level_code") levelCode: String? = null,
        @Query("user_id") userId: Int? = null,
        @Query("invite_code") inviteCode: String? = null,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
    ): ApiResponse<WholesaleSelfRankData>

    /**
     * Optional keyword and paging; each is sent only when it is non-null.
     */
    @GET("api/app/wholesale/switchList")
    suspend fun wholesaleSwitchList(
        @Query("keyword") keyword: String? = null,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
    ): ApiResponse<WholesaleSwitchListData>

    // ---- Stats ----
    @GET("api/app/stats/overview")
    suspend fun statsOverview(
        @Query("range_type") rangeType: String? = null,
        @Query("date") date: String? = null,
        @Query("period") period: String? = null,
    ): ApiResponse<StatsOverviewData>

    // ---- Order ----
    @GET("api/app/order/list")
    suspend fun orderList(
        @Query("fulfill_status") fulfillStatus: Int? = null,
        @Query("order_no") orderNo: String? = null,
        @Query("receiver_name") receiverName: String? = null,
        @Query("receiver_mobile") receiverMobile: String? = null,
        @Query("goods_name") goodsName: String? = null,
        @Query("user_id") userId: Int? = null,
        @Query("invite_code") inviteCode: String? = null,
        @Query("include_subordinates") includeSubordinates: Int? = null,
        @Query("date_from") dateFrom: String? = null,
        @Query("date_to") dateTo: String? = null,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
    ): ApiResponse<OrderListData>

    /**
     * Neither identifier is required by the signature. If both are null the request goes out with
     * no query string, and if both are given, both are sent.
     */
    @GET("api/app/order/detail")
    suspend fun orderDetail(
        @Query("order_id") orderId: Int? = null,
        @Query("order_no") orderNo: String? = null,
    ): ApiResponse<OrderDetailData>

    /**
     * Follows the same optional order_id/order_no pattern as orderDetail.
     */
    @GET("api/app/order/logistics")
    suspend fun orderLogistics(
        @Query("order_id") orderId: Int? = null,
        @Query("order_no") orderNo: String? = null,
    ): ApiResponse<OrderLogisticsData>

    @POST("api/app/order/updateReceiver")
    suspend fun orderUpdateReceiver(@Body body: OrderUpdateReceiverRequest): ApiResponse<OrderUpdateReceiverData>

    @POST("api/app/order/delete")
    suspend fun orderDelete(@Body body: OrderDeleteRequest): ApiResponse<OrderDeleteData>

    /**
     * The reply decodes as a single ExportTaskItem, the same item type that exportTaskList pages
     * through. aftersaleExport returns the same type.
     */
    @POST("api/app/order/export")
    suspend fun orderExport(@Body body: OrderExportRequest): ApiResponse<ExportTaskItem>

    @POST("api/app/order/report")
    suspend fun orderReport(@Body body: OrderReportRequest): ApiResponse<OrderReportData>

    /**
     * tab is a String filter, unlike the Int status filters elsewhere; paging is optional.
     */
    @GET("api/app/order/refundConfirmList")
    suspend fun refundConfirmList(
        @Query("tab") tab: String? = null,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
    ): ApiResponse<RefundConfirmListData>

    /**
     * The reply is a typed RefundConfirmData, unlike the untyped inviteAudit result.
     */
    @POST("api/app/order/refundConfirm")
    suspend fun refundConfirm(@Body body: RefundConfirmRequest): ApiResponse<RefundConfirmData>

    /**
     * type is a non-null Int defaulting to 1, so aftersaleReasonOptions() always requests ?type=1.
     */
    @GET("api/app/order/aftersaleReasonOptions")
    suspend fun aftersaleReasonOptions(
        @Query("type") type: Int = 1,
    ): ApiResponse<AftersaleReasonOptionsData>

    @GET("api/app/order/aftersaleContact")
    suspend fun aftersaleContact(): ApiResponse<AftersaleContactData>

    /**
     * The body carries the whole application; the reply is decoded as AftersaleApplyData.
     */
    @POST("api/app/order/aftersaleApply")
    suspend fun aftersaleApply(@Body body: AftersaleApplyRequest): ApiResponse<AftersaleApplyData>

    /**
     * All thirteen parameters are nullable with null defaults, so only the supplied filters are
     * sent, in declaration order. For example, aftersaleList(status = 2, page = 1, pageSize = 10)
     * requests ?status=2&page=1&page_size=10.
     */
    @GET("api/app/order/aftersaleList")
    suspend fun aftersaleList(
        @Query("tab") tab: String? = null,
        @Query("status") status: Int? = null,
        @Query("aftersale_no") aftersaleNo: String? = null,
        @Query("order_no") orderNo: String? = null,
        @Query("goods_name") goodsName: String? = null,
        @Query("type") type: Int? = null,
        @Query("user_id") userId: Int? = null,
        @Query("invite_code") inviteCode: String? = null,
        @Query("include_subordinates") includeSubordinates: Int? = null,
        @Query("date_from") dateFrom: String? = null,
        @Query("date_to") dateTo: String? = null,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
    ): ApiResponse<AftersaleListData>

    @POST("api/app/order/aftersaleExport")
    suspend fun aftersaleExport(@Body body: AftersaleExportRequest): ApiResponse<ExportTaskItem>

    /**
     * Either aftersale_id or aftersale_no may identify the record. Both are optional, and a null
     * one is left out of the URL.
     */
    @GET("api/app/order/aftersaleDetail")
    suspend fun aftersaleDetail(
        @Query("aftersale_id") aftersaleId: Int? = null,
        @Query("aftersale_no") aftersaleNo: String? = null,
    ): ApiResponse<AftersaleDetailData>

    /**
     * export_type is the last query parameter, so in the URL it follows page and page_size; it is
     * omitted when null.
     */
    @GET("api/app/order/exportTaskList")
    suspend fun exportTaskList(
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
        @Query("export_type") exportType: String? = null,
    ): ApiResponse<ExportTaskListData>

    /**
     * id is a non-null Int, so it is always present in the query.
     */
    @GET("api/app/order/exportTaskDownload")
    suspend fun exportTaskDownload(
        @Query("id") id: Int,
    ): ApiResponse<ExportTaskDownloadData>

    @HTTP(method = "DELETE", path = "api/app/order/exportTaskDel", hasBody = true)
    suspend fun exportTaskDel(@Body body: ExportTaskDelRequest): ApiResponse<ExportTaskDelData>
}
