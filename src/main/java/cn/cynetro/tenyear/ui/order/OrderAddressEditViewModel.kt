/*
 * Backs a screen that edits the receiver name, mobile, region and street address of one order. All
 * screen data lives in a single state flow that the UI observes, and each handler replaces it with
 * a copy. One-time messages, and the Saved signal, go out through a separate event flow. Pasted
 * text can be sent to a parse endpoint that fills name, mobile and address. Region selection runs
 * as a cascade: province, then city, then district, each list loaded by its parent's id and kept
 * as temporary indexes until confirmRegion copies the chosen names and ids into the state that
 * save sends to the order-update endpoint.
 */
package cn.cynetro.tenyear.ui.order

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.model.AddressParseRequest
import cn.cynetro.tenyear.data.model.AreaItem
import cn.cynetro.tenyear.data.model.OrderUpdateReceiverRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * orderId and orderNo are both nullable and go into the save request exactly as given; the init
 * values only seed the first state.
 */
class OrderAddressEditViewModel(
    application: Application,
    private val orderId: Int?,
    private val orderNo: String?,
    initName: String,
    initMobile: String,
    initProvince: String,
    initCity: String,
    initDistrict: String,
    initAddress: String,
) : AndroidViewModel(application) {

    /**
     * This is the only mutable state; every handler writes it through update, so each change is
     * applied to the latest copy.
     */
    private val _uiState = MutableStateFlow(
        OrderAddressEditUiState(
            orderId = orderId,
            orderNo = orderNo,
            name = initName,
            mobile = initMobile,
            province = initProvince,
            city = initCity,
            district = initDistrict,
            address = initAddress,
        )
    )
    val uiState: StateFlow<OrderAddressEditUiState> = _uiState.asStateFlow()

    /**
     * No replay or buffer is set, so an event emitted while nothing collects is not kept for a
     * later collector.
     */
    private val _events = MutableSharedFlow<OrderAddressEditEvent>()
    val events: SharedFlow<OrderAddressEditEvent> = _events.asSharedFlow()
    /**
     * Holds the latest city or district load started from the picker, so a newer selection can
     * cancel it; openRegionPicker does not use it.
     */
    private var regionJob: Job? = null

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
     * The trimmed text is stored as pasteText before parsing, so the field shows exactly what was
     * sent; a blank clipboard only produces a toast.
     */
    fun applyClipboardAndParse(clipboard: String) {
        val t = clipboard.trim()
        if (t.isBlank()) {
            viewModelScope.launch { _events.emit(OrderAddressEditEvent.Toast("剪贴板为空")) }
            return
        }
        _uiState.update { it.copy(pasteText = t) }
        parse(t)
    }

    fun parseCurrent() {
        val t = _uiState.value.pasteText.trim()
        if (t.isBlank()) {
            viewModelScope.launch { _events.emit(OrderAddressEditEvent.Toast("请先粘贴或输入文本")) }
            return
        }
        parse(t)
    }

    private fun parse(text: String) {
        viewModelScope.launch {
            try {
                _uiState.update { it.copy(parsing = true) }
                val resp = RetrofitClient.api.addressParse(AddressParseRequest(text))
                // A zero code with null data takes the failure branch and shows the server
                // message, or a default text if that is null.
                if (resp.code == 0 && resp.data != null) {
                    val d = resp.data
                    // Parsed values only replace the current ones when they are non-blank
                    _uiState.update {
                        it.copy(
                            parsing = false,
                            name = d.name?.ifBlank { null } ?: it.name,
                            mobile = d.mobile?.ifBlank { null } ?: it.mobile,
                            address = d.address?.ifBlank { null } ?: it.address,
                        )
                    }
                    _events.emit(OrderAddressEditEvent.Toast("识别成功，请确认省市区"))
                } else {
                    _uiState.update { it.copy(parsing = false) }
                    _events.emit(OrderAddressEditEvent.Toast(resp.message ?: "识别失败"))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(parsing = false) }
                _events.emit(OrderAddressEditEvent.Toast(e.message ?: "识别失败"))
            }
        }
    }

    fun openRegionPicker() {
        viewModelScope.launch {
            try {
                // The picker is shown before anything loads, so it opens in a loading state; if
                // the load fails or returns no provinces, it stays open with whatever lists it had
                // before.
                _uiState.update { it.copy(regionLoading = true, showRegionPicker = true) }
                val provinces = loadAreas(0)
                if (provinces.isEmpty()) {
                    _uiState.update { it.copy(regionLoading = false) }
                    _events.emit(OrderAddressEditEvent.Toast("暂无省市区数据"))
                    return@launch
                }
                val s = _uiState.value
                // Preselect by id first, then by name, otherwise the first entry
                var pIdx = provinces.indexOfFirst { it.id == s.provinceId }
                if (pIdx < 0) pIdx = provinces.indexOfFirst { it.name == s.province }
                if (pIdx < 0) pIdx = 0

                // A province without an id is sent as 0, the same parent id that loadAreas(0) uses
                // for the top level.
                val pid = provinces[pIdx].id ?: 0
                val cities = loadAreas(pid)
                var cIdx = cities.indexOfFirst { it.id == s.cityId }
                if (cIdx < 0) cIdx = cities.indexOfFirst { it.name == s.city }
                if (cIdx < 0) cIdx = 0
                if (cities.isEmpty()) cIdx = 0

                // Districts are loaded only for the preselected city; when there are no cities, no
                // request is made.
                val districts = if (cities.isEmpty()) emptyList() else loadAreas(cities[cIdx].id ?: 0)
                var dIdx = districts.indexOfFirst { it.id == s.districtId }
                if (dIdx < 0) dIdx = districts.indexOfFirst { it.name == s.district }
                if (dIdx < 0) dIdx = 0
                if (districts.isEmpty()) dIdx = 0

                _uiState.update {
                    it.copy(
                        regionLoading = false,
                        provinces = provinces,
                        cities = cities,
                        districts = districts,
                        tempProvinceIndex = pIdx,
                        tempCityIndex = cIdx.coerceAtMost((cities.size - 1).coerceAtLeast(0)),
                        tempDistrictIndex = dIdx.coerceAtMost((districts.size - 1).coerceAtLeast(0)),
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(regionLoading = false) }
                _events.emit(OrderAddressEditEvent.Toast(e.message ?: "加载省市区失败"))
            }
        }
    }

    fun dismissRegionPicker() {
        _uiState.update { it.copy(showRegionPicker = false) }
    }

    fun onTempProvinceSelected(index: Int) {
        // A newer choice replaces a load still running, so the lists always follow the last one.
        regionJob?.cancel()
        regionJob = viewModelScope.launch {
            val provinces = _uiState.value.provinces
            // The index is checked against the province list as it is when the coroutine runs, not
            // when the call was made.
            if (index !in provinces.indices) return@launch
            // Indexes reset to 0 at once, but the city and district lists stay those of the
            // previous province until the load below finishes.
            _uiState.update {
                it.copy(
                    tempProvinceIndex = index,
                    tempCityIndex = 0,
                    tempDistrictIndex = 0,
                    regionLoading = true,
                )
            }
            try {
                val pid = provinces[index].id ?: 0
                val cities = loadAreas(pid)
                // The first city's districts are loaded right away, to match tempCityIndex 0.
                val districts = if (cities.isEmpty()) emptyList() else loadAreas(cities[0].id ?: 0)
                _uiState.update {
                    it.copy(
                        cities = cities,
                        districts = districts,
                        tempCityIndex = 0,
                        tempDistrictIndex = 0,
                        regionLoading = false,
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(regionLoading = false) }
                _events.emit(OrderAddressEditEvent.Toast(e.message ?: "加载失败"))
            }
        }
    }

    fun onTempCitySelected(index: Int) {
        regionJob?.cancel()
        regionJob = viewModelScope.launch {
            val cities = _uiState.value.cities
            if (index !in cities.indices) return@launch
            _uiState.update {
                it.copy(tempCityIndex = index, tempDistrictIndex = 0, regionLoading = true)
            }
            try {
                val districts = loadAreas(cities[index].id ?: 0)
                _uiState.update { it.copy(districts = districts, tempDistrictIndex = 0, regionLoading = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(regionLoading = false) }
                _events.emit(OrderAddressEditEvent.Toast(e.message ?: "加载失败"))
            }
        }
    }

    /**
     * No range check here; confirmRegion reads with getOrNull, so an out-of-range index gives an
     * empty district name and a null id.
     */
    fun onTempDistrictSelected(index: Int) {
        _uiState.update { it.copy(tempDistrictIndex = index) }
    }

    /**
     * Only this call moves the temporary picker choice into the saved fields; dismissing the
     * picker leaves the earlier values in place.
     */
    fun confirmRegion() {
        val s = _uiState.value
        val p = s.provinces.getOrNull(s.tempProvinceIndex)
        val c = s.cities.getOrNull(s.tempCityIndex)
        val d = s.districts.getOrNull(s.tempDistrictIndex)
        _uiState.update {
            it.copy(
                showRegionPicker = false,
                province = p?.name ?: "",
                city = c?.name ?: "",
                district = d?.name ?: "",
                provinceId = p?.id,
                cityId = c?.id,
                districtId = d?.id,
            )
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast is shown per tap.
     * District is not required.
     */
    fun save() {
        val s = _uiState.value
        if (s.name.isBlank()) {
            emitToast("请输入收件人名称")
            return
        }
        if (s.mobile.isBlank()) {
            emitToast("请输入手机号码")
            return
        }
        if (s.province.isBlank() || s.city.isBlank()) {
            emitToast("请选择省/市/区")
            return
        }
        if (s.address.isBlank()) {
            emitToast("请输入详细地址")
            return
        }
        // The request is built from the state read before launching, so edits made after the tap
        // are not sent.
        viewModelScope.launch {
            try {
                _uiState.update { it.copy(saving = true) }
                val resp = RetrofitClient.api.orderUpdateReceiver(
                    OrderUpdateReceiverRequest(
                        orderId = s.orderId,
                        orderNo = s.orderNo,
                        receiverName = s.name.trim(),
                        receiverMobile = s.mobile.trim(),
                        province = s.province,
                        city = s.city,
                        district = s.district.ifBlank { null },
                        address = s.address.trim(),
                    )
                )
                // saving is cleared before the events are sent, so the screen is not left busy
                // if it closes on Saved.
                _uiState.update { it.copy(saving = false) }
                // On a non-zero code, the state keeps what was typed and only a toast is sent, so
                // the user can retry.
                if (resp.code == 0) {
                    _events.emit(OrderAddressEditEvent.Toast("保存成功"))
                    _events.emit(OrderAddressEditEvent.Saved)
                } else {
                    _events.emit(OrderAddressEditEvent.Toast(resp.message ?: "保存失败"))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(saving = false) }
                _events.emit(OrderAddressEditEvent.Toast(e.message ?: "保存失败"))
            }
        }
    }

    /**
     * Validation runs in a normal function, but emit is a suspend call, so each toast is sent from
     * its own coroutine.
     */
    private fun emitToast(msg: String) {
        viewModelScope.launch { _events.emit(OrderAddressEditEvent.Toast(msg)) }
    }

    /**
     * 0 asks for the top level (provinces), and any other pid asks for that area's children. A
     * non-zero code throws, and each caller's catch block turns this into a toast; null data or
     * items gives an empty list.
     */
    private suspend fun loadAreas(pid: Int): List<AreaItem> =
        RetrofitClient.api.areaChildren(pid).let { resp ->
            if (resp.code != 0) throw IllegalStateException(resp.message ?: "加载省市区失败")
            resp.data?.items ?: emptyList()
        }
}
