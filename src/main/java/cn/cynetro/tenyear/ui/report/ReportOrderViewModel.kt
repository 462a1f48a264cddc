/*
 * Runs a report-order form. It keeps the whole screen in one ReportOrderUiState held by a
 * StateFlow, and every handler replaces that state through update with copy. One-off toasts and
 * the NeedRealname and Success signals go out on a SharedFlow. On creation, loadPage waits for a
 * collector, checks real-name status and loads the user. It then loads either the order being
 * edited or a default address and the goods' SKUs. The user fills in a receiver by typing, pasting
 * and parsing, keyword search, the address book or the region picker, and picks SKU lines through
 * a spec sheet. submit then validates and sends one normal report, or one group-buy request per
 * line, after first deleting the edited order. Network calls run in viewModelScope through
 * RetrofitClient.api, and any non-zero response code counts as a failure.
 */
package cn.cynetro.tenyear.ui.report

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.model.AddressItem
import cn.cynetro.tenyear.data.model.AddressParseRequest
import cn.cynetro.tenyear.data.model.AreaItem
import cn.cynetro.tenyear.data.model.GoodsListItem
import cn.cynetro.tenyear.data.model.GroupBuyReportOrderRequest
import cn.cynetro.tenyear.data.model.GroupBuySku
import cn.cynetro.tenyear.data.model.OrderDeleteRequest
import cn.cynetro.tenyear.data.model.OrderReportItem
import cn.cynetro.tenyear.data.model.OrderReportRequest
import cn.cynetro.tenyear.data.model.ReportReceiver
import cn.cynetro.tenyear.data.model.WholesaleSwitchItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * isGroupBuy picks between the group-buy and normal paths in openSkuSheet, loadGoodsForNew and
 * submit. A positive orderId switches the screen to edit mode. initialSkuId is read only to
 * preselect spec values, and eventId only in the group-buy requests.
 */
class ReportOrderViewModel(
    private val isGroupBuy: Boolean,
    private val eventId: Int,
    private val goodsId: Int,
    private val initialTitle: String,
    private val initialCover: String,
    private val initialSkuId: Int?,
    private val orderId: Int? = null,
    private val orderNo: String? = null,
) : ViewModel() {
    /**
     * Edit mode and editOrderId both need orderId > 0, so null, 0 or a negative id all start a new
     * order. editOrderNo is copied as given even outside edit mode.
     */
    private val _uiState = MutableStateFlow(
        ReportOrderUiState(
            isGroupBuy = isGroupBuy,
            isEditMode = orderId != null && orderId > 0,
            editOrderId = if (orderId != null && orderId > 0) orderId else null,
            editOrderNo = orderNo,
            goodsId = goodsId,
            eventId = eventId,
            goodsTitle = initialTitle,
            goodsCover = initialCover
        )
    )
    val uiState: StateFlow<ReportOrderUiState> = _uiState.asStateFlow()

    /**
     * Created with no replay and no buffer, so an emit made while nothing collects is dropped;
     * loadPage waits on subscriptionCount for this reason. Emits suspend until the collectors take
     * the event.
     */
    private val _events = MutableSharedFlow<ReportOrderEvent>()
    val events: SharedFlow<ReportOrderEvent> = _events.asSharedFlow()
    /**
     * Holds the latest city or district load started by a temporary province or city choice, so
     * the next choice can cancel it.
     */
    private var regionJob: Job? = null

    /**
     * Source of ReportSkuLine keys. Each use takes the current value and increments it, so the
     * first line gets key 1, the next 2, and so on for the life of this ViewModel. changeLineQty
     * and removeLine find lines by these keys.
     */
    private var lineKeySeed = 1L

    init {
        loadPage()
    }

    /**
     * Plain text setters store the raw input; trimming happens later in parse, searchReceiver and
     * submit.
     */
    fun onPasteTextChange(value: String) {
        _uiState.update { it.copy(pasteText = value) }
    }

    fun onNameChange(value: String) {
        _uiState.update { it.copy(name = value) }
    }

    fun onMobileChange(value: String) {
        _uiState.update { it.copy(mobile = value) }
    }

    fun onAddressChange(value: String) {
        _uiState.update { it.copy(address = value) }
    }

    /**
     * The text is trimmed before use. For example, "  text  " is stored and parsed as "text".
     * Blank clipboard content only shows a toast and leaves pasteText unchanged.
     */
    fun applyClipboardAndParse(clipboard: String) {
        val text = clipboard.trim()
        if (text.isBlank()) {
            viewModelScope.launch { _events.emit(ReportOrderEvent.Toast("剪贴板为空")) }
            return
        }
        _uiState.update { it.copy(pasteText = text) }
        parse(text)
    }

    /**
     * The trimmed copy is sent to parse, but pasteText itself keeps any surrounding whitespace.
     */
    fun parseCurrent() {
        val text = _uiState.value.pasteText.trim()
        if (text.isBlank()) {
            viewModelScope.launch { _events.emit(ReportOrderEvent.Toast("请先粘贴或输入文本")) }
            return
        }
        parse(text)
    }

    /**
     * The name field serves as the search keyword. On a match, applyAddress overwrites every
     * receiver field, including the name that was typed.
     */
    fun searchReceiver() {
        val keyword = _uiState.value.name.trim()
        if (keyword.isBlank()) {
            viewModelScope.launch { _events.emit(ReportOrderEvent.Toast("请输入关键字")) }
            return
        }
        viewModelScope.launch {
            // The flag is set inside the coroutine, and finally clears it on every path, including
            // the early returns for an error code or no matches.
            _uiState.update { it.copy(searching = true) }
            try {
                val response = RetrofitClient.api.addressSearch(keyword)
                if (response.code != 0) {
                    _events.emit(ReportOrderEvent.Toast(response.message ?: "搜索失败"))
                    return@launch
                }
                val items = response.data?.items.orEmpty()
                if (items.isEmpty()) {
                    _events.emit(ReportOrderEvent.Toast("未找到匹配地址"))
                    return@launch
                }
                // Only the first match is used, even when the search returns several.
                applyAddress(items.first())
                _events.emit(ReportOrderEvent.Toast("已填充地址"))
            } catch (e: Exception) {
                _events.emit(ReportOrderEvent.Toast(e.message ?: "网络异常"))
            } finally {
                _uiState.update { it.copy(searching = false) }
            }
        }
    }

    /**
     * The sheet opens only after a successful load; on an error code or an exception it stays
     * closed and a toast is shown. No loading flag is set while the list is fetched.
     */
    fun openAddressBook() {
        viewModelScope.launch {
            try {
                val response = RetrofitClient.api.addressList()
                if (response.code != 0) {
                    _events.emit(ReportOrderEvent.Toast(response.message ?: "加载地址簿失败"))
                    return@launch
                }
                _uiState.update {
                    it.copy(
                        showAddressBook = true,
                        addressBook = response.data?.items.orEmpty(),
                    )
                }
            } catch (e: Exception) {
                _events.emit(ReportOrderEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }

    fun dismissAddressBook() = _uiState.update {
        it.copy(showAddressBook = false)
    }

    /**
     * Fills the form the same way a search result does, then closes the sheet.
     */
    fun selectAddress(item: AddressItem) {
        applyAddress(item)
        _uiState.update { it.copy(showAddressBook = false) }
    }

    /**
     * Always asks for page 1. If a load is already running, loadSwitchWholesale ignores this
     * request.
     */
    fun openSwitchWholesale() {
        _uiState.update { it.copy(showSwitchWholesale = true) }
        loadSwitchWholesale(refresh = true)
    }

    fun onSwitchKeywordChange(value: String) {
        _uiState.update { it.copy(switchKeyword = value) }
    }

    /** 可切换的批发身份：按关键字分页加载，refresh 从第一页重新加载 */
    fun loadSwitchWholesale(refresh: Boolean) {
        // The keyword and page are taken from this snapshot. Later keyword edits only take effect
        // on the next call.
        val s = _uiState.value
        if (s.switchLoading || (!refresh && !s.switchHasMore)) return
        // For example, with switchPage 2, a refresh asks for page 1 and a load-more asks for page
        // 3.
        val page = if (refresh) 1 else s.switchPage + 1
        viewModelScope.launch {
            _uiState.update { it.copy(switchLoading = true) }
            try {
                val resp = RetrofitClient.api.wholesaleSwitchList(
                    keyword = s.switchKeyword.trim().takeIf { it.isNotBlank() },
                    page = page,
                    pageSize = 20,
                )
                val d = resp.data
                // On failure the page counter and items stay as they were; finally still clears
                // switchLoading.
                if (resp.code != 0 || d == null) {
                    _events.emit(ReportOrderEvent.Toast(resp.message ?: "加载失败"))
                    return@launch
                }
                _uiState.update {
                    // For example, with total 45 and 20 per page, after page 2 merged holds 40 <
                    // 45, so more remain. Page 3 brings 45, which ends paging. A null total counts
                    // as 0, so hasMore becomes false at once.
                    val merged = if (refresh) d.items.orEmpty() else it.switchItems + d.items.orEmpty()
                    it.copy(switchItems = merged, switchPage = page, switchHasMore = merged.size < (d.total ?: 0))
                }
            } catch (e: Exception) {
                _events.emit(ReportOrderEvent.Toast(e.message ?: "网络异常"))
            } finally {
                _uiState.update { it.copy(switchLoading = false) }
            }
        }
    }

    fun dismissSwitchWholesale() = _uiState.update {
        it.copy(showSwitchWholesale = false)
    }

    /**
     * Only the displayed identity changes, not the user record. A blank nickname, invite code or
     * avatar on the item keeps the current display value.
     */
    fun onSwitchWholesale(item: WholesaleSwitchItem) {
        _uiState.update { state ->
            state.copy(
                showSwitchWholesale = false,
                displayNickname = item.nickname.orEmpty().ifBlank { state.displayNickname },
                displayInviteCode = item.inviteCode.orEmpty().ifBlank { state.displayInviteCode },
                displayAvatar = item.avatar.orEmpty().ifBlank { state.displayAvatar },
            )
        }
    }

    /**
     * Clears all lines and sets productRemoved. In normal mode, openSkuSheet then sends the user
     * to the goods picker instead of the current goods' sheet.
     */
    fun removeProduct() {
        _uiState.update {
            it.copy(
                productRemoved = true,
                lines = emptyList(),
            )
        }
    }

    /**
     * Resets the keyword, items and page before the first load, all in the same coroutine, so the
     * load starts from page 1 with an empty keyword.
     */
    fun openAddGoods() {
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    showGoodsPicker = true,
                    pickerKeyword = "",
                    pickerItems = emptyList(),
                    pickerPage = 1,
                )
            }
            loadPickerGoods(refresh = true)
        }
    }

    fun dismissGoodsPicker() {
        _uiState.update { it.copy(showGoodsPicker = false) }
    }

    fun onPickerKeywordChange(value: String) {
        _uiState.update { it.copy(pickerKeyword = value) }
    }

    fun searchPickerGoods() {
        viewModelScope.launch { loadPickerGoods(refresh = true) }
    }

    /**
     * Skipped while either kind of load is running, or once the last load set pickerHasMore to
     * false.
     */
    fun loadMorePickerGoods() {
        val state = _uiState.value
        if (state.pickerLoading || state.pickerLoadingMore || !state.pickerHasMore) return
        viewModelScope.launch { loadPickerGoods(refresh = false) }
    }

    /**
     * Items without a goodsId are ignored. The picker closes first, and the sheet opens only if
     * loadSkuForGoods gets SKU items for the chosen goods.
     */
    fun onPickGoods(item: GoodsListItem) {
        val id = item.goodsId ?: return
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    showGoodsPicker = false,
                )
            }
            loadSkuForGoods(
                targetGoodsId = id,
                goodsTitleHint = item.title.orEmpty(),
                goodsCoverHint = item.cover.orEmpty(),
                openSheet = true,
            )
        }
    }

    /**
     * Group-buy always goes through openSkuSheetInternal, regardless of productRemoved. Normal
     * mode reloads the goods' SKUs each time it opens the sheet.
     */
    fun openSkuSheet() {
        viewModelScope.launch {
            if (isGroupBuy) {
                openSkuSheetInternal()
                return@launch
            }
            val state = _uiState.value
            // Fall back to the first line's goods when the state has no goods id
            val goodsId = state.goodsId.takeIf { it > 0 } ?: state.lines.firstOrNull()?.goodsId
            // For example, with goodsId 0 in state and no lines, goodsId resolves to null and the
            // goods picker opens instead.
            if (goodsId == null || goodsId <= 0 || state.productRemoved) {
                openAddGoods()
                return@launch
            }
            loadSkuForGoods(
                targetGoodsId = goodsId,
                goodsTitleHint = state.goodsTitle.ifBlank { state.lines.firstOrNull()?.goodsTitle.orEmpty() },
                goodsCoverHint = state.goodsCover.ifBlank { state.lines.firstOrNull()?.goodsCover.orEmpty() },
                openSheet = true,
            )
        }
    }

    /**
     * The new quantity is kept between 1 and the SKU's stock. A null stock means no upper limit,
     * and a stock of 0 or less still allows 1. For example, with qty 3 and stock 5, delta +4 gives
     * 5 and delta -10 gives 1.
     */
    fun changeLineQty(key: Long, delta: Int) {
        _uiState.update { state ->
            val nextLines = state.lines.map { line ->
                if (line.key != key) line else {
                    val stock = line.sku.stock ?: Int.MAX_VALUE
                    val maxQty = stock.coerceAtLeast(1)
                    val qty = (line.qty + delta).coerceIn(1, maxQty)
                    line.copy(qty = qty)
                }
            }
            state.copy(lines = nextLines)
        }
    }

    /**
     * Loads the group-buy SKUs only if none are in state yet. The sheet is reset to
     * defaultSelections and quantity 1; with no SKU items, only a toast is shown.
     */
    private suspend fun openSkuSheetInternal() {
        ensureGroupBuySkuLoaded()
        val s = _uiState.value
        if (s.skuItems.isNotEmpty()) {
            val selections = defaultSelections(s.specAxes, s.skuItems)
            _uiState.update {
                // Remember the goods the sheet was opened for, so the confirmed line uses it.
                it.copy(
                    showSkuSheet = true,
                    sheetSelections = selections,
                    sheetQty = 1,
                    pendingGoodsId = it.goodsId,
                    pendingGoodsTitle = it.goodsTitle,
                    pendingGoodsCover = it.goodsCover,
                    pendingSelectLabel = it.selectLabel,
                    pendingSelectQty = it.selectQty
                )
            }
        } else {
            _events.emit(ReportOrderEvent.Toast("暂无可用规格"))
        }
    }

    fun dismissSkuSheet() {
        _uiState.update { it.copy(showSkuSheet = false) }
    }

    /**
     * Adding the pair replaces any earlier value for the same axis and keeps the other axes.
     */
    fun onSheetSelect(axisName: String, value: String) {
        _uiState.update { it.copy(sheetSelections = it.sheetSelections + (axisName to value)) }
    }

    fun onSheetQtyMinus() {
        _uiState.update { it.copy(sheetQty = (it.sheetQty - 1).coerceAtLeast(1)) }
    }

    /**
     * sheetStock comes from the state. A value of 0 or less still allows a quantity of 1, and the
     * lower bound is kept by onSheetQtyMinus.
     */
    fun onSheetQtyPlus() {
        _uiState.update {
            val max = it.sheetStock.coerceAtLeast(1)
            it.copy(sheetQty = (it.sheetQty + 1).coerceAtMost(max))
        }
    }

    /**
     * The defaults are computed from a snapshot taken before update, using the same
     * defaultSelections call as when the sheet opens.
     */
    fun resetSheet() {
        val s = _uiState.value
        _uiState.update {
            it.copy(
                sheetSelections = defaultSelections(s.specAxes, s.skuItems),
                sheetQty = 1
            )
        }
    }

    /**
     * The SKU comes from the state's matchedSheetSku. A missing match or skuId, or a stock that is
     * null or at most 0, is refused with a toast and keeps the sheet open.
     */
    fun confirmSheet() {
        val s = _uiState.value
        val sku = s.matchedSheetSku
        if (sku?.skuId == null) {
            viewModelScope.launch { _events.emit(ReportOrderEvent.Toast("请选择完整规格")) }
            return
        }
        val stock = sku.stock ?: 0
        if (stock <= 0) {
            viewModelScope.launch { _events.emit(ReportOrderEvent.Toast("库存不足")) }
            return
        }
        // For example, a sheetQty of 8 with stock 5 is stored as 5.
        val qty = s.sheetQty.coerceIn(1, stock.coerceAtLeast(1))
        // The goods the sheet was opened for wins when its id is positive; otherwise the state's
        // goodsId is used. Title, cover and label fall back to the state's values the same way
        // when the pending ones are blank.
        val goodsId = s.pendingGoodsId.takeIf { it > 0 } ?: s.goodsId
        // The key is taken outside update, so the seed advances exactly once per confirmed line.
        val lineKey = lineKeySeed++
        _uiState.update {
            // Each confirmation appends a new line. Choosing the same SKU twice gives two separate
            // lines rather than a merged quantity.
            it.copy(
                lines = it.lines + ReportSkuLine(
                    key = lineKey,
                    goodsId = goodsId,
                    goodsTitle = s.pendingGoodsTitle.takeIf { t -> !t.isBlank() } ?: s.goodsTitle,
                    goodsCover = s.pendingGoodsCover.takeIf { t -> !t.isBlank() } ?: s.goodsCover,
                    selectLabel = s.pendingSelectLabel.takeIf { t -> !t.isBlank() } ?: s.selectLabel,
                    sku = sku,
                    qty = qty
                ),
                showSkuSheet = false
            )
        }
    }

    /**
     * An unknown key leaves the list unchanged.
     */
    fun removeLine(key: Long) {
        _uiState.update {
            val next = it.lines.filterNot { line -> line.key == key }
            it.copy(
                lines = next
            )
        }
    }

    // Loads province, city and district lists and preselects the entries matching the current
    // selection (by id first, then by name, else the first entry).
    fun openRegionPicker() {
        viewModelScope.launch {
            _uiState.update { it.copy(regionLoading = true, showRegionPicker = true) }
            try {
                val root = loadAreas(0)
                if (root.isEmpty()) {
                    _uiState.update { it.copy(regionLoading = false) }
                    _events.emit(ReportOrderEvent.Toast("暂无省市区数据"))
                    return@launch
                }
                val state = _uiState.value
                // Matches the saved provinceId first, then the province name, and otherwise index
                // 0. For example, a name that matches the third entry gives pIndex 2.
                val pIndex = root.indexOfFirst { it.id == state.provinceId }.takeIf { it >= 0 }
                    ?: root.indexOfFirst { it.name == state.province }.takeIf { it >= 0 } ?: 0
                // A province without an id loads the children of 0 as its cities.
                val cityParent = root[pIndex].id ?: 0
                val cities = loadAreas(cityParent)
                val cIndex = cities.indexOfFirst { it.id == state.cityId }.takeIf { it >= 0 }
                    ?: cities.indexOfFirst { it.name == state.city }.takeIf { it >= 0 } ?: 0
                // When no cities come back, no district request is made and the district list
                // stays empty.
                val distParent = if (cities.isNotEmpty()) cities.getOrNull(cIndex)?.id ?: 0 else 0
                val districts = if (cities.isEmpty()) emptyList() else loadAreas(distParent)
                val dIndex = districts.indexOfFirst { it.id == state.districtId }.takeIf { it >= 0 }
                    ?: districts.indexOfFirst { it.name == state.district }.takeIf { it >= 0 } ?: 0
                _uiState.update {
                    it.copy(
                        regionLoading = false,
                        provinces = root,
                        cities = cities,
                        districts = districts,
                        tempProvinceIndex = pIndex,
                        tempCityIndex = cIndex.coerceAtMost((cities.size - 1).coerceAtLeast(0)),
                        tempDistrictIndex = dIndex.coerceAtMost((districts.size - 1).coerceAtLeast(0))
                    )
                }
            } catch (e: Exception) {
                // On failure the picker stays shown with its loading flag cleared, and any lists
                // loaded before stay in place.
                _uiState.update { it.copy(regionLoading = false) }
                _events.emit(ReportOrderEvent.Toast(e.message ?: "加载省市区失败"))
            }
        }
    }

    fun dismissRegionPicker() {
        _uiState.update { it.copy(showRegionPicker = false) }
    }

    /**
     * An index outside the loaded provinces does nothing. Otherwise the cities of the chosen
     * province and the districts of its first city are loaded, and both lower indices reset to 0.
     */
    fun onTempProvinceSelected(index: Int) {
        // A newer choice replaces a load still running, so the lists always follow the last one.
        regionJob?.cancel()
        regionJob = viewModelScope.launch {
            val provinces = _uiState.value.provinces
            if (index !in provinces.indices) return@launch
            val cities = loadAreas(provinces[index].id ?: 0)
            val districts = if (cities.isEmpty()) emptyList() else loadAreas(cities.first().id ?: 0)
            // The province index changes only after both loads finish, so a cancelled load leaves
            // the previous province selected.
            _uiState.update { it.copy(tempProvinceIndex = index, cities = cities, districts = districts, tempCityIndex = 0, tempDistrictIndex = 0) }
        }
    }

    /**
     * Works like the province choice one level down: only the districts reload, and the district
     * index resets to 0.
     */
    fun onTempCitySelected(index: Int) {
        regionJob?.cancel()
        regionJob = viewModelScope.launch {
            val cities = _uiState.value.cities
            if (index !in cities.indices) return@launch

            val cityId = cities[index].id ?: 0
            val districts = loadAreas(cityId)

            _uiState.update {
                it.copy(
                    tempCityIndex = index,
                    districts = districts,
                    tempDistrictIndex = 0
                )
            }
        }
    }

    /**
     * No range check is done here; confirmRegion reads the index with getOrNull.
     */
    fun onTempDistrictSelected(index: Int) {
        _uiState.update { it.copy(tempDistrictIndex = index) }
    }

    // Applies the temporary picker selection as the chosen region and closes the picker
    fun confirmRegion() {
        // An index with no matching entry gives an empty name and a null id for that level.
        val s = _uiState.value

        val province = s.provinces.getOrNull(s.tempProvinceIndex)
        val city = s.cities.getOrNull(s.tempCityIndex)
        val district = s.districts.getOrNull(s.tempDistrictIndex)

        _uiState.update {
            it.copy(
                province = province?.name.orEmpty(),
                city = city?.name.orEmpty(),
                district = district?.name.orEmpty(),

                provinceId = province?.id,
                cityId = city?.id,
                districtId = district?.id,

                showRegionPicker = false
            )
        }
    }

    // Submit flow: checks the form, confirms the realname step, and sends the order or its group-buy lines.
    fun submit() {
        val s = _uiState.value
        // A second tap while a submit is running is ignored.
        if (s.submitting) return
        if (s.lines.isEmpty()) {
            viewModelScope.launch { _events.emit(ReportOrderEvent.Toast(if (s.isGroupBuy) "请先添加商品规格" else "请至少添加一个商品")) }
            return
        }
        if (s.isGroupBuy) {
            // slotsPerBundle comes from selectQty, with a floor of 1. For example, with selectQty
            // 3, a totalQty of 7 leaves remainder 1 and is refused, while 6 passes. With a
            // selectQty of 1, the check is skipped.
            val slotsPerBundle = s.selectQty.coerceAtLeast(1)
            if (slotsPerBundle > 1 && s.totalQty % slotsPerBundle != 0) {
                viewModelScope.launch {
                    _events.emit(
                        ReportOrderEvent.Toast(
                            "件数须为${slotsPerBundle}的倍数（当前${s.totalQty}件）"
                        )
                    )
                }
                return
            }
        }
        val name = s.name.trim()
        val mobile = s.mobile.trim()
        val province = s.province.trim()
        val city = s.city.trim()
        val address = s.address.trim()
        if (name.isBlank() || mobile.isBlank()) {
            viewModelScope.launch { _events.emit(ReportOrderEvent.Toast("请填写收件人姓名和手机号")) }
            return
        }
        if (province.isBlank() || city.isBlank() || address.isBlank()) {
            viewModelScope.launch { _events.emit(ReportOrderEvent.Toast("请完善收货地址")) }
            return
        }
        // District is the only optional address part. A blank district is sent as null.
        val district = s.district.trim().takeIf { it.isNotBlank() }
        val receiver = ReportReceiver(name, mobile, province, city, district, address)

        // The coroutine works from the snapshot s, so edits made after the tap do not change what
        // is sent.
        viewModelScope.launch {
            // 提交前强制实名检测：未通过则拦截提交
            if (!ensureRealname()) return@launch
            // The submitting flag is set only after the real-name check returns true.
            _uiState.update { it.copy(submitting = true) }
            try {
                // 编辑模式：先删除原单
                if (s.isEditMode && s.editOrderId != null) {
                    // In edit mode the original order is deleted before anything is created. If
                    // the delete fails, no report is sent.
                    val delResp = RetrofitClient.api.orderDelete(
                        OrderDeleteRequest(orderId = s.editOrderId, orderNo = s.editOrderNo)
                    )
                    if (delResp.code != 0) {
                        _events.emit(ReportOrderEvent.Toast("原订单删除失败：${delResp.message ?: ""}"))
                        return@launch
                    }
                }
                if (!s.isGroupBuy) {
                    // Lines without a skuId are dropped, and a goodsId of 0 or less is sent as
                    // null.
                    val items = s.lines.mapNotNull { line ->
                        val skuId = line.sku.skuId ?: return@mapNotNull null
                        val gid = line.goodsId.takeIf { it > 0 }
                        OrderReportItem(goodsId = gid, skuId = skuId, qty = line.qty)
                    }
                    // Covers the case where every line was dropped for lacking a skuId.
                    if (items.isEmpty()) {
                        _events.emit(ReportOrderEvent.Toast("请至少添加一个商品"))
                        return@launch
                    }
                    val resp = RetrofitClient.api.orderReport(
                        OrderReportRequest(
                            source = "normal",
                            receiver = receiver,
                            items = items
                        )
                    )
                    if (resp.code != 0) {
                        handleReportFail(resp.code, resp.message)
                        return@launch
                    }
                } else {
                    // 团购模式：按每个 sku 单独调接口
                    for (line in s.lines) {
                        // Lines without a skuId are skipped without a message.
                        val skuId = line.sku.skuId ?: continue
                        // A line without a positive goodsId falls back to the route's goodsId,
                        // which is -1 when absent.
                        val gid = line.goodsId.takeIf { it > 0 } ?: goodsId
                        // Requests go out one at a time in line order. The first error code stops
                        // the loop, and lines already reported stay reported.
                        val resp = RetrofitClient.api.groupBuyReportOrder(
                            GroupBuyReportOrderRequest(
                                eventId = eventId,
                                goodsId = gid,
                                skuId = skuId,
                                qty = line.qty,
                                receiver = receiver
                            )
                        )
                        if (resp.code != 0) {
                            handleReportFail(resp.code, resp.message)
                            return@launch
                        }
                    }
                }
                // Both events are emitted only after every request succeeded.
                _events.emit(ReportOrderEvent.Toast(if (s.isEditMode) "修改成功" else "报单成功"))
                _events.emit(ReportOrderEvent.Success)
            } catch (e: Exception) {
                _events.emit(ReportOrderEvent.Toast(e.message ?: "网络异常"))
            } finally {
                // Runs on every path, including the early returns after a failed delete or report.
                _uiState.update { it.copy(submitting = false) }
            }
        }
    }

    /**
     * Returns true only when the response code is 0, data is present and realnameStatus equals 1;
     * a null status counts as 0. A request exception shows a toast and returns false without
     * NeedRealname. Any other status shows a toast and emits NeedRealname.
     */
    private suspend fun ensureRealname(): Boolean {
        val status = try {
            val api = RetrofitClient.api
            api.realnameStatus()
        } catch (e: Exception) {
            _events.emit(ReportOrderEvent.Toast(e.message ?: "网络异常"))
            return false
        }
        return try {
            if (status.code == 0 && status.data != null) {
                if ((status.data.realnameStatus ?: 0) == 1) {
                    return true
                }
            }
            _events.emit(ReportOrderEvent.Toast("请先完成实名认证后再下单"))
            _events.emit(ReportOrderEvent.NeedRealname)
            false
        } catch (e: Exception) {
            _events.emit(ReportOrderEvent.Toast(e.message ?: "网络异常"))
            false
        }
    }

    /**
     * 报单失败时提示错误信息；实名相关的失败（40302 或信息含“实名”）再发出 NeedRealname 事件。
     */
    private suspend fun handleReportFail(code: Int, message: String?) {
        // With a null message, the word check runs on the fallback text, which does not contain
        // that word. So in that case only code 40302 emits NeedRealname.
        val msg = message ?: "报单失败"
        _events.emit(ReportOrderEvent.Toast(msg))

        // 只有实名相关的失败才发出 NeedRealname
        if (code == 40302) {
        } else if (msg.contains("实名")) {
        } else {
            return
        }
        _events.emit(ReportOrderEvent.NeedRealname)
    }

    /** 初始拉取页面所需数据；先校验实名，编辑模式加载订单，新建模式加载默认收货地址和商品 */
    private fun loadPage() {
        viewModelScope.launch {
            // The page hears events only once it collects them, so the first check waits for that.
            _events.subscriptionCount.first { it > 0 }
            // The loading flag is raised only once a collector exists, so the page stays without a
            // spinner until it starts listening.
            _uiState.update {
                it.copy(loading = true)
            }
            try {
                // Without real-name verification nothing else is loaded; finally still clears
                // loading.
                if (!ensureRealname()) {

                } else {
                    // 拉取用户信息
                    val userResp = RetrofitClient.api.userInfo()
                    // A failed user request is skipped silently, and the display fields keep their
                    // empty defaults.
                    if (userResp.code == 0 && userResp.data != null) {
                        val u = userResp.data
                        _uiState.update {
                            it.copy(
                                user = u,
                                displayNickname = u.nickname ?: "",
                                displayInviteCode = u.inviteCode ?: "",
                                displayAvatar = u.avatar ?: ""
                            )
                        }
                    }

                    // Uses the same orderId > 0 test as the initial edit-mode flag. The default
                    // address is loaded first, then the goods.
                    if (orderId != null && orderId > 0) {
                        loadOrderForEdit()
                    } else {
                        loadDefaultAddress()
                        loadGoodsForNew()
                    }
                }
            } catch (e: Exception) {
                _events.emit(ReportOrderEvent.Toast(e.message ?: "加载失败"))
            } finally {
                _uiState.update { it.copy(loading = false) }
            }
        }
    }

    private suspend fun loadOrderForEdit() {
        try {
            // The quantity falls back from the goods entry to the order's own qty, and then to 1.
            val resp = RetrofitClient.api.orderDetail(orderId, orderNo)
            if (resp.code != 0 || resp.data == null) {
                _events.emit(ReportOrderEvent.Toast(resp.message ?: "加载订单失败"))
                return
            }
            val d = resp.data
            val g = d.goods
            val targetGoodsId = g?.goodsId ?: 0
            val targetSkuId = g?.skuId ?: 0
            val qty = g?.qty ?: (d.qty ?: 1)
            val title = g?.title.orEmpty()
            val cover = g?.cover.orEmpty()
            val specName = g?.specName.orEmpty()

            val provinceName = d.receiverProvince.orEmpty()
            val cityName = d.receiverCity.orEmpty()
            val districtName = d.receiverDistrict.orEmpty()
            // The order only holds region names, so the ids are looked up through the area lists.
            val (provinceId, cityId, districtId) = resolveRegionIds(provinceName, cityName, districtName)

            // The goods id, title and cover keep their current values when the order has none, but
            // selectLabel is always overwritten.
            _uiState.update {
                it.copy(
                    name = d.receiverName.orEmpty(),
                    mobile = d.receiverMobile.orEmpty(),
                    province = provinceName,
                    city = cityName,
                    district = districtName,
                    provinceId = provinceId,
                    cityId = cityId,
                    districtId = districtId,
                    address = d.receiverAddress.orEmpty(),
                    goodsId = if (targetGoodsId > 0) targetGoodsId else it.goodsId,
                    goodsTitle = title.ifBlank { it.goodsTitle },
                    goodsCover = cover.ifBlank { it.goodsCover },
                    selectLabel = specName
                )
            }

            // An order without a goods id stops here, with only the receiver filled in.
            if (targetGoodsId <= 0) return
            // openSheet is false, so the sheet stays closed. The SKU list, axes, label and pending
            // fields are still replaced by this goods' data.
            loadSkuForGoods(targetGoodsId, title, cover, openSheet = false)

            // Prefer the ordered SKU id, then the spec name, then the first SKU.
            val skuItems = _uiState.value.skuItems
            val picked = skuItems.firstOrNull { it.skuId == targetSkuId }
                ?: skuItems.firstOrNull { it.specName == specName }
                ?: skuItems.firstOrNull()

            // picked is null only when the SKU list is empty, for example after a failed load.
            // Then no line is created.
            if (picked != null) {
                _uiState.update {
                    it.copy(
                        lines = listOf(
                            ReportSkuLine(
                                key = lineKeySeed++,
                                goodsId = targetGoodsId,
                                goodsTitle = title,
                                goodsCover = cover,
                                selectLabel = specName.ifBlank { picked.specName.orEmpty() },
                                sku = picked,
                                qty = qty.coerceAtLeast(1)
                            )
                        ),
                        showSkuSheet = false,
                        goodsTitle = title.ifBlank { picked.specName ?: it.goodsTitle },
                        goodsCover = cover.ifBlank { picked.image ?: it.goodsCover }
                    )
                }
            }
        } catch (e: Exception) {
            _events.emit(ReportOrderEvent.Toast(e.message ?: "加载订单失败"))
        }
    }

    // Looks up province, city and district ids by name; any lookup failure yields all nulls.
    private suspend fun resolveRegionIds(provinceName: String, cityName: String?, districtName: String?): Triple<Int?, Int?, Int?> {
        try {
            if (provinceName.isBlank()) return Triple(null, null, null)
            val provinces = loadAreas(0)
            // A province name with no match gives all nulls. A city with no match gives
            // (provinceId, null, null). loadAreas returns an empty list on an error code, so a
            // failed request looks the same as a name with no match.
            val provinceId = provinces.find { it.name == provinceName }?.id ?: return Triple(null, null, null)
            val cities = loadAreas(provinceId)
            val cityId = cities.find { it.name == cityName }?.id ?: return Triple(provinceId, null, null)
            val districts = loadAreas(cityId)
            // A district with no match leaves only districtId as null.
            val districtId = districts.find { it.name == districtName }?.id
            return Triple(provinceId, cityId, districtId)
        } catch (_: Exception) {
            return Triple(null, null, null)
        }
    }

    /**
     * Picks the entry with isDefault == 1, or else the first entry. An error code leaves the form
     * unchanged. Exceptions are not caught here, so they reach loadPage's catch and skip
     * loadGoodsForNew.
     */
    private suspend fun loadDefaultAddress() {
        val resp = RetrofitClient.api.addressList()
        if (resp.code == 0) {
            val data = resp.data
            val items = data?.items ?: emptyList()
            val default = items.firstOrNull { it.isDefault == 1 } ?: items.firstOrNull()
            if (default != null) {
                applyAddress(default)
            }
        }
    }

    private suspend fun loadGoodsForNew() {
        // Group-buy with a goods id loads the group-buy SKUs. Group-buy without one loads nothing,
        // and normal mode needs a positive goodsId.
        if (isGroupBuy && goodsId > 0) {
            ensureGroupBuySkuLoaded()
            applyInitialSkuSelection()
            return
        }
        if (isGroupBuy) return
        if (goodsId <= 0) return
        loadSkuForGoods(goodsId, initialTitle, initialCover, openSheet = false)
        applyInitialSkuSelection(preferInitialSku = true)

        val currentState = _uiState.value
        // This opens the sheet when the goods requires a choice and no line was added, for example
        // because there are several SKUs.
        if (currentState.needSelectBeforeReport && currentState.lines.isEmpty()) {
            val defaults = defaultSelections(
                currentState.specAxes,
                currentState.skuItems,
            )
            _uiState.update {
                it.copy(
                    showSkuSheet = true,
                    sheetSelections = it.sheetSelections.ifEmpty { defaults },
                    sheetQty = 1,
                    goodsId = goodsId,
                    goodsTitle = it.goodsTitle,
                    goodsCover = it.goodsCover,
                    selectLabel = it.selectLabel,
                    selectQty = it.selectQty,
                )
            }
        }
    }

    /**
     * Does nothing when the goods enters without a SKU or sells in bundles (selectQty > 1). A
     * goods with exactly one SKU gets that SKU as a line at once.
     */
    private fun applyInitialSkuSelection(preferInitialSku: Boolean = true) {
        val state = _uiState.value
        if (state.enterWithoutSku || state.selectQty > 1) {
            return
        }

        val soloSku = state.skuItems.singleOrNull()
        if (soloSku != null) {
            addInitialLine(soloSku)
            return
        }

        if (preferInitialSku) {
            // An initialSkuId that is null, 0 or not in the list gives no preselection. Otherwise
            // the matching SKU's specAttrs become the sheet selections.
            val defaultSku = initialSkuId
                ?.takeIf { it > 0 }
                ?.let { id -> state.skuItems.find { it.skuId == id } }
            val defaultSelections = defaultSku?.specAttrs.orEmpty()
            if (defaultSelections.isNotEmpty()) {
                _uiState.update {
                    it.copy(
                        sheetSelections = defaultSelections,
                    )
                }
            }
        }
        // needSelectBeforeReport comes from the snapshot taken at the start, while the lines are
        // read fresh.
        if (isGroupBuy && state.needSelectBeforeReport && _uiState.value.lines.isEmpty()) {
            viewModelScope.launch { openSkuSheetInternal() }
        }
    }

    /**
     * Replaces every existing line with a single line of quantity 1, using the constructor goodsId
     * and the state's title, cover and label.
     */
    private fun addInitialLine(sku: GroupBuySku) {
        if (goodsId <= 0) return
        _uiState.update {
            it.copy(
                lines = listOf(
                    ReportSkuLine(
                        key = lineKeySeed++,
                        goodsId = goodsId,
                        goodsTitle = it.goodsTitle,
                        goodsCover = it.goodsCover,
                        selectLabel = it.selectLabel,
                        sku = sku,
                        qty = 1,
                    )
                ),
            )
        }
    }

    /** 加载商品选择弹窗分页 */
    private suspend fun loadPickerGoods(refresh: Boolean) {
        // The keyword and page come from this snapshot. Only one of the two loading flags is
        // raised, depending on refresh.
        val current = _uiState.value
        val page = if (refresh) 1 else current.pickerPage + 1
        _uiState.update {
            it.copy(
                pickerLoading = refresh,
                pickerLoadingMore = !refresh
            )
        }
        try {
            val resp = RetrofitClient.api.goodsList(
                keyword = current.pickerKeyword.trim().takeIf { it.isNotBlank() },
                page = page,
                pageSize = 10
            )
            val bodyData = resp.data
            if (resp.code == 0 && bodyData != null) {
                val items = bodyData.items.orEmpty()
                // A missing total is recorded as -1, which selects the page-size test below.
                val remoteTotal = bodyData.total ?: -1
                _uiState.update { state ->
                    val merged = if (refresh) items else state.pickerItems + items
                    // Without a total from the server, a short page means the list has ended
                    val hasMore = when {
                        // With a total of 25 and 10 per page, page 3 brings merged to 25 and ends
                        // paging. An empty page also ends it. Without a total, a full page of 10
                        // keeps paging, while 7 items stop it.
                        remoteTotal >= 0 -> merged.size < remoteTotal && items.isNotEmpty()
                        else -> items.size >= (bodyData.pageSize ?: 10)
                    }
                    state.copy(
                        pickerItems = merged,
                        pickerPage = page,
                        pickerHasMore = hasMore,
                        pickerLoading = false,
                        pickerLoadingMore = false
                    )
                }
            } else {
                _uiState.update { it.copy(pickerLoading = false, pickerLoadingMore = false) }
                _events.emit(ReportOrderEvent.Toast(resp.message ?: "加载商品失败"))
            }
        } catch (e: Exception) {
            _uiState.update { it.copy(pickerLoading = false, pickerLoadingMore = false) }
            _events.emit(ReportOrderEvent.Toast(e.message ?: "网络异常"))
        }
    }

    /**
     * On an error code, missing data or an empty item list, the existing SKU data in state stays
     * untouched and only a toast is shown.
     */
    private suspend fun loadSkuForGoods(
        targetGoodsId: Int,
        goodsTitleHint: String,
        goodsCoverHint: String,
        openSheet: Boolean,
    ) {
        _uiState.update { it.copy(skuLoading = true) }
        try {
            val resp = RetrofitClient.api.goodsSkuList(targetGoodsId)
            if (resp.code != 0 || resp.data == null) {
                _uiState.update { it.copy(skuLoading = false) }
                _events.emit(ReportOrderEvent.Toast(resp.message ?: "规格加载失败"))
                return
            }
            val d = resp.data
            val items = d.items.orEmpty()
            // When the server sends no axes, buildFallbackAxes derives them from the items.
            val axes = d.specAxes.orEmpty().ifEmpty { buildFallbackAxes(items) }
            // A null or non-positive selectQty becomes 1.
            val qty = d.selectQty?.coerceAtLeast(1) ?: 1
            val hint = d.selectLabel.orEmpty()
            val title = d.title?.takeIf { it.isNotBlank() } ?: goodsTitleHint
            if (items.isEmpty()) {
                _uiState.update { it.copy(skuLoading = false) }
                _events.emit(ReportOrderEvent.Toast("暂无可用规格"))
                return
            }
            val defaultSelections = defaultSelections(axes, items)
            // A bundle quantity above 1 also counts as entering without a SKU, so
            // applyInitialSkuSelection adds no line for such goods.
            val enterWithoutSku = d.enterReportWithoutSku == true || qty > 1
            val needSelectBeforeReport = d.needSelectBeforeReport == true
            // goodsId and non-blank title and cover already in state win. Only openSheet resets
            // the sheet to default selections and quantity 1 and opens it.
            _uiState.update { st ->
                st.copy(
                    skuLoading = false,
                    goodsId = if (st.goodsId > 0) st.goodsId else targetGoodsId,
                    goodsTitle = if (title.isBlank()) st.goodsTitle else title,
                    goodsCover = if (goodsCoverHint.isBlank()) st.goodsCover else goodsCoverHint,
                    skuItems = items,
                    specAxes = axes,
                    sheetSelections = if (openSheet) defaultSelections else st.sheetSelections,
                    sheetQty = if (openSheet) 1 else st.sheetQty,
                    selectLabel = hint,
                    selectQty = qty,
                    enterWithoutSku = enterWithoutSku,
                    needSelectBeforeReport = needSelectBeforeReport,
                    showSkuSheet = openSheet,
                    pendingGoodsId = targetGoodsId,
                    pendingGoodsTitle = title,
                    pendingGoodsCover = goodsCoverHint,
                    pendingSelectLabel = hint,
                    pendingSelectQty = qty,
                )
            }
        } catch (e: Exception) {
            _uiState.update { it.copy(skuLoading = false) }
            _events.emit(ReportOrderEvent.Toast(e.message ?: "规格加载失败"))
        }
    }

    // Loads the SKU list once: group-buy data first, the goods' own SKU data as a fallback.
    private suspend fun ensureGroupBuySkuLoaded() {
        // Returns at once when any SKU items are already in state, whichever goods they came from.
        if (_uiState.value.skuItems.isNotEmpty()) return
        _uiState.update { it.copy(skuLoading = true) }
        try {
            val skuResp = RetrofitClient.api.groupBuySkuList(eventId, goodsId)
            // An error code from the group-buy list counts as no group-buy data, and the goods'
            // own list is used instead.
            val skuBase = if (skuResp.code == 0) skuResp.data else null
            // A failure here only loses the fallback data.
            val goodsBase = try {
                val resp = RetrofitClient.api.goodsSkuList(goodsId)
                if (resp.code == 0) resp.data else null
            } catch (_: Exception) {
                null
            }

            val groupBuyItems = skuBase?.items.orEmpty()
            val resolvedItems = groupBuyItems.ifEmpty { goodsBase?.items.orEmpty() }
            // Without any axes from the server, they are derived from the items.
            val resolvedAxes = (skuBase?.specAxes ?: goodsBase?.specAxes).orEmpty()
                .ifEmpty { buildFallbackAxes(resolvedItems) }
            // Each setting takes the first non-null value: group-buy data, then goods data, then a
            // default.
            val resolvedNeedSelectBeforeReport = skuBase?.needSelectBeforeReport
                ?: goodsBase?.needSelectBeforeReport
                ?: false

            // For example, if group-buy data has no selectQty and the goods says 3, the result is
            // 3. If both are null, or the value is 0, the result is 1.
            val resolvedQtyPerItem = (skuBase?.selectQty ?: goodsBase?.selectQty ?: 1).coerceAtLeast(1)
            val resolvedQtyLabel = skuBase?.selectLabel?.takeIf { it.isNotBlank() } ?: goodsBase?.selectLabel.orEmpty()
            // With neither source setting the flag, it is true exactly when the bundle quantity is
            // above 1.
            val resolvedEnterReportWithoutSku = skuBase?.enterReportWithoutSku
                ?: goodsBase?.enterReportWithoutSku
                ?: (resolvedQtyPerItem > 1)
            // A blank title from both sources keeps the current goods title.
            val resolvedTitle = listOf(skuBase?.title, goodsBase?.title)
                .firstOrNull { !it.isNullOrBlank() }
                ?: _uiState.value.goodsTitle

            _uiState.update {
                it.copy(
                    skuLoading = false,
                    skuItems = resolvedItems,
                    goodsTitle = resolvedTitle.ifBlank { it.goodsTitle },
                    specAxes = resolvedAxes,
                    needSelectBeforeReport = resolvedNeedSelectBeforeReport,
                    selectQty = resolvedQtyPerItem,
                    selectLabel = resolvedQtyLabel,
                    enterWithoutSku = resolvedEnterReportWithoutSku
                )
            }

            // The toast appears only when the group-buy request failed and the fallback supplied
            // no items either. An empty result after a successful request is silent.
            if (skuResp.code != 0 && resolvedItems.isEmpty()) {
                _events.emit(ReportOrderEvent.Toast(skuResp.message ?: "规格加载失败"))
            }
        } catch (e: Exception) {
            // Only an exception from the group-buy request reaches this catch; the goods request
            // has its own catch above.
            _uiState.update { it.copy(skuLoading = false) }
            _events.emit(ReportOrderEvent.Toast(e.message ?: "规格加载失败"))
        }
    }

    // ─── 辅助函数 ────────────────────────────────────────────────────────────

    /** 地址识别：用文字请求识别姓名、手机号、地址及省市区，空白结果保留原值 */
    private fun parse(text: String) {
        viewModelScope.launch {
            // Every exit path below resets parsing to false.
            _uiState.update { it.copy(parsing = true) }
            try {
                // Only the region names change. provinceId, cityId and districtId keep their
                // previous values, and the success toast asks the user to confirm the region.
                val resp = RetrofitClient.api.addressParse(AddressParseRequest(text))
                if (resp.code == 0 && resp.data != null) {
                    val d = resp.data
                    _uiState.update {
                        it.copy(
                            parsing = false,
                            name     = d.name     ?.takeIf { s -> s.isNotBlank() } ?: it.name,
                            mobile   = d.mobile   ?.takeIf { s -> s.isNotBlank() } ?: it.mobile,
                            address  = d.address  ?.takeIf { s -> s.isNotBlank() } ?: it.address,
                            province = d.province ?.takeIf { s -> s.isNotBlank() } ?: it.province,
                            city     = d.city     ?.takeIf { s -> s.isNotBlank() } ?: it.city,
                            district = d.district ?.takeIf { s -> s.isNotBlank() } ?: it.district,
                        )
                    }
                    _events.emit(ReportOrderEvent.Toast("识别成功，请确认省市区"))
                } else {
                    _uiState.update { it.copy(parsing = false) }
                    _events.emit(ReportOrderEvent.Toast(resp.message ?: "识别失败"))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(parsing = false) }
                _events.emit(ReportOrderEvent.Toast(e.message ?: "识别失败"))
            }
        }
    }

    /** 将地址填入表单 */
    private fun applyAddress(addr: AddressItem) {
        // Unlike parse, null fields here clear the form to empty strings, and the region ids are
        // replaced even when null. Search, the address book and the default address all fill the
        // form this way.
        _uiState.update {
            it.copy(
                name       = addr.name       ?: "",
                mobile     = addr.mobile     ?: "",
                province   = addr.province   ?: "",
                city       = addr.city       ?: "",
                district   = addr.district   ?: "",
                provinceId = addr.provinceId,
                cityId     = addr.cityId,
                districtId = addr.districtId,
                address    = addr.address    ?: "",
            )
        }
    }

    /** 拉取 pid 下的子区域，请求失败时返回空列表 */
    private suspend fun loadAreas(pid: Int): List<AreaItem> {
        // Callers pass 0 for the top level. An error code gives an empty list, while exceptions
        // from the request reach the caller.
        val resp = RetrofitClient.api.areaChildren(pid)
        return if (resp.code == 0) resp.data?.items ?: emptyList() else emptyList()
    }
}
