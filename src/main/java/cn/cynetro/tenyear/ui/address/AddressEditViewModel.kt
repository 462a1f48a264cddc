/*
 * Holds the state of an address form that either creates an address or edits one found by id, and
 * turns user input and network replies into that state. Screen code reads uiState and collects
 * one-off events, toasts and a Saved signal, from events. Each action method updates the state
 * and, where a call is needed, launches it in viewModelScope. Pasted text goes to a parse endpoint
 * that fills name, mobile and address. The region picker fetches province, city and district lists
 * level by level through loadAreas, and confirmRegion copies its temporary indices into the form
 * before save checks the fields and posts everything.
 */
package cn.cynetro.tenyear.ui.address

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.model.AddressParseRequest
import cn.cynetro.tenyear.data.model.AddressSaveRequest
import cn.cynetro.tenyear.data.model.AreaItem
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
 * An editId above zero puts the form in edit mode and starts a fetch in init. Null, zero or a
 * negative id gives an empty form for a new address.
 */
class AddressEditViewModel(
    application: Application,
    private val editId: Int?
) : AndroidViewModel(application) {

    /**
     * Uses the same check as init, so editId 5 starts with isEdit true and addressId 5 before any
     * data arrives, while editId 0 gives false and null.
     */
    private val _uiState = MutableStateFlow(
        AddressEditUiState(
            isEdit = editId != null && editId > 0,
            addressId = if (editId != null && editId > 0) editId else null
        )
    )
    val uiState: StateFlow<AddressEditUiState> = _uiState.asStateFlow()

    /**
     * Built with no replay or buffer, so emit waits for active collectors, and an event emitted
     * while nobody collects is dropped rather than kept.
     */
    private val _events = MutableSharedFlow<AddressEditEvent>()
    val events: SharedFlow<AddressEditEvent> = _events.asSharedFlow()
    /**
     * Tracks the latest city or district load started by a picker selection so the next selection
     * can cancel it.
     */
    private var regionJob: Job? = null

    init {
        if (editId != null && editId > 0) {
            loadExisting(editId)
        }
    }

    /**
     * Text setters store input untrimmed. Trimming happens only when parsing and when saving.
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
     * Trims before both the blank check and the store, so the paste field shows the trimmed text.
     * A clipboard of only spaces gives a toast and leaves pasteText as it was.
     */
    fun applyClipboardAndParse(clipboard: String) {
        val t = clipboard.trim()
        if (t.isBlank()) {
            // Launched because emit suspends and this method does not.
            viewModelScope.launch { _events.emit(AddressEditEvent.Toast("剪贴板为空")) }
            return
        }
        _uiState.update { it.copy(pasteText = t) }
        parse(t)
    }

    fun parseCurrent() {
        // Reads the paste field as it is now, so text edited after an earlier parse is what gets
        // sent.
        val t = _uiState.value.pasteText.trim()
        if (t.isBlank()) {
            viewModelScope.launch { _events.emit(AddressEditEvent.Toast("请先粘贴或输入文本")) }
            return
        }
        parse(t)
    }

    /**
     * Sets parsing for the length of the call and clears it on each exit: success, non-zero code
     * or exception.
     */
    private fun parse(text: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(parsing = true) }
            try {
                val resp = RetrofitClient.api.addressParse(AddressParseRequest(text))
                val data = resp.data
                // Success needs both code 0 and data present. Code 0 with null data takes the
                // failure branch.
                if (resp.code == 0 && data != null) {
                    // A field is replaced only when the reply holds a non-blank value. For
                    // example, a reply with a blank name and a filled mobile keeps the typed name
                    // and overwrites the mobile. Province, city and district are never filled from
                    // this reply.
                    _uiState.update { st ->
                        st.copy(
                            parsing = false,
                            name = data.name?.ifBlank { null } ?: st.name,
                            mobile = data.mobile?.ifBlank { null } ?: st.mobile,
                            address = data.address?.ifBlank { null } ?: st.address
                        )
                    }
                    _events.emit(AddressEditEvent.Toast("识别成功，请确认省市区"))
                } else {
                    _uiState.update { it.copy(parsing = false) }
                    _events.emit(AddressEditEvent.Toast(resp.message ?: "识别失败"))
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(parsing = false) }
                _events.emit(AddressEditEvent.Toast(e.message ?: "识别失败"))
            }
        }
    }

    /**
     * Opens the picker at once with regionLoading set, then makes up to three calls in sequence:
     * provinces under parent 0, cities of the chosen province, and districts of the chosen city.
     */
    fun openRegionPicker() {
        viewModelScope.launch {
            _uiState.update { it.copy(showRegionPicker = true, regionLoading = true) }
            try {
                val provinces = loadAreas(0)
                // The picker stays open with empty lists here, since showRegionPicker is not
                // reset.
                if (provinces.isEmpty()) {
                    _uiState.update { it.copy(regionLoading = false) }
                    _events.emit(AddressEditEvent.Toast("暂无省市区数据"))
                    return@launch
                }
                val st = _uiState.value
                // Preselect by id, then by name, else the first entry
                var pIdx = provinces.indexOfFirst { it.id == st.provinceId }
                if (pIdx < 0) pIdx = provinces.indexOfFirst { it.name == st.province }
                if (pIdx < 0) pIdx = 0
                // A province with a null id is queried with parent 0.
                val cities = loadAreas(provinces[pIdx].id ?: 0)

                // Cities follow the same id, then name, then first order. With no cities the index
                // ends at 0 and the district load below is skipped.
                var cIdx = cities.indexOfFirst { it.id == st.cityId }
                if (cIdx < 0) cIdx = cities.indexOfFirst { it.name == st.city }
                if (cIdx < 0) cIdx = 0
                if (cities.isEmpty()) cIdx = 0

                val districts = if (cities.isEmpty()) emptyList() else {
                    loadAreas(cities.getOrNull(cIdx)?.id ?: 0)
                }
                var dIdx = districts.indexOfFirst { it.id == st.districtId }
                if (dIdx < 0) dIdx = districts.indexOfFirst { it.name == st.district }
                if (dIdx < 0) dIdx = 0
                if (districts.isEmpty()) dIdx = 0

                // The clamps keep each index inside its list. With 3 cities an index of 5 becomes
                // 2. With no cities the bound, size minus one, is -1, which is raised to 0.
                _uiState.update {
                    it.copy(
                        provinces = provinces,
                        cities = cities,
                        districts = districts,
                        tempProvinceIndex = pIdx,
                        tempCityIndex = cIdx.coerceAtMost((cities.size - 1).coerceAtLeast(0)),
                        tempDistrictIndex = dIdx.coerceAtMost((districts.size - 1).coerceAtLeast(0)),
                        regionLoading = false
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(regionLoading = false) }
                _events.emit(AddressEditEvent.Toast(e.message ?: "加载省市区失败"))
            }
        }
    }

    fun dismissRegionPicker() {
        _uiState.update { it.copy(showRegionPicker = false) }
    }

    /**
     * Checks the index against the province list as it is when the coroutine runs, then resets
     * city and district to the first entries before the new lists arrive.
     */
    fun onTempProvinceSelected(index: Int) {
        // A newer choice replaces a load still running, so the lists always follow the last one.
        regionJob?.cancel()
        regionJob = viewModelScope.launch {
            val provinces = _uiState.value.provinces
            if (index !in provinces.indices) return@launch
            _uiState.update {
                it.copy(
                    tempProvinceIndex = index,
                    tempCityIndex = 0,
                    tempDistrictIndex = 0,
                    regionLoading = true
                )
            }
            try {
                // Loads the districts of the first city, which matches tempCityIndex 0.
                val cities = loadAreas(provinces[index].id ?: 0)
                val districts = if (cities.isEmpty()) emptyList() else {
                    loadAreas(cities[0].id ?: 0)
                }
                _uiState.update {
                    it.copy(
                        cities = cities,
                        districts = districts,
                        tempCityIndex = 0,
                        tempDistrictIndex = 0,
                        regionLoading = false
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so that a load cancelled by a newer selection ends quietly. Otherwise
                // it would clear regionLoading and show an error toast while the newer load is
                // still running.
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(regionLoading = false) }
                _events.emit(AddressEditEvent.Toast(e.message ?: "加载失败"))
            }
        }
    }

    /**
     * Works like province selection one level down: only the district list is reloaded, and the
     * province and city lists stay as they are.
     */
    fun onTempCitySelected(index: Int) {
        regionJob?.cancel()
        regionJob = viewModelScope.launch {
            val cities = _uiState.value.cities
            if (index !in cities.indices) return@launch
            _uiState.update { it.copy(tempCityIndex = index, tempDistrictIndex = 0, regionLoading = true) }
            try {
                val districts = loadAreas(cities[index].id ?: 0)
                _uiState.update {
                    it.copy(
                        districts = districts,
                        tempDistrictIndex = 0,
                        regionLoading = false
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(regionLoading = false) }
                _events.emit(AddressEditEvent.Toast(e.message ?: "加载失败"))
            }
        }
    }

    /**
     * Does no range check and starts no load. An index past the list makes confirmRegion find no
     * district, because it uses getOrNull.
     */
    fun onTempDistrictSelected(index: Int) {
        _uiState.update { it.copy(tempDistrictIndex = index) }
    }

    /**
     * Any level whose index is out of range or whose list is empty becomes an empty name and a
     * null id. So a city without districts confirms with no district at all.
     */
    fun confirmRegion() {
        val s = _uiState.value
        val p = s.provinces.getOrNull(s.tempProvinceIndex)
        val c = s.cities.getOrNull(s.tempCityIndex)
        val d = s.districts.getOrNull(s.tempDistrictIndex)
        _uiState.update {
            it.copy(
                province = p?.name ?: "",
                city = c?.name ?: "",
                district = d?.name ?: "",
                provinceId = p?.id,
                cityId = c?.id,
                districtId = d?.id,
                showRegionPicker = false
            )
        }
    }

    /**
     * Checks run in this order and stop at the first failure with a single toast. Only province
     * and city are required of the region; district is not.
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
        // The request is built from the snapshot s taken before validation, so edits made while
        // the call runs are not sent.
        viewModelScope.launch {
            _uiState.update { it.copy(saving = true) }
            try {
                // Name, mobile and address are trimmed here, and a blank district is sent as null.
                // The id is null for a new address and the edited id otherwise.
                val resp = RetrofitClient.api.addressSave(
                    AddressSaveRequest(
                        id = s.addressId,
                        name = s.name.trim(),
                        mobile = s.mobile.trim(),
                        province = s.province,
                        city = s.city,
                        district = s.district.ifBlank { null },
                        provinceId = s.provinceId,
                        cityId = s.cityId,
                        districtId = s.districtId,
                        address = s.address.trim(),
                        isDefault = s.isDefault
                    )
                )
                _uiState.update { it.copy(saving = false) }
                // saving was cleared just above, so a non-zero code and a success both end the
                // saving state.
                if (resp.code != 0) {
                    _events.emit(AddressEditEvent.Toast(resp.message ?: "保存失败"))
                    return@launch
                }
                _events.emit(AddressEditEvent.Toast("保存成功"))
                // Emitted after the success toast, so collectors see the toast first and then the
                // signal to leave.
                _events.emit(AddressEditEvent.Saved)
            } catch (e: Exception) {
                _uiState.update { it.copy(saving = false) }
                _events.emit(AddressEditEvent.Toast(e.message ?: "保存失败"))
            }
        }
    }

    /**
     * Lets the non-suspending checks in save emit a toast.
     */
    private fun emitToast(msg: String) {
        viewModelScope.launch { _events.emit(AddressEditEvent.Toast(msg)) }
    }

    /**
     * Fetches the whole address list and searches it for the id. An id not in the list ends with a
     * toast, and the form keeps its empty fields.
     */
    private fun loadExisting(id: Int) {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true) }
            try {
                val resp = RetrofitClient.api.addressList()
                if (resp.code != 0) {
                    _uiState.update { it.copy(loading = false) }
                    _events.emit(AddressEditEvent.Toast(resp.message ?: "加载失败"))
                    return@launch
                }
                val item = resp.data?.items?.find { it.id == id }
                if (item == null) {
                    _uiState.update { it.copy(loading = false) }
                    _events.emit(AddressEditEvent.Toast("地址不存在"))
                    return@launch
                }
                // Null text fields become empty strings and a null isDefault becomes 0, while
                // region ids stay nullable.
                _uiState.update {
                    it.copy(
                        loading = false,
                        addressId = item.id,
                        name = item.name ?: "",
                        mobile = item.mobile ?: "",
                        province = item.province ?: "",
                        city = item.city ?: "",
                        district = item.district ?: "",
                        provinceId = item.provinceId,
                        cityId = item.cityId,
                        districtId = item.districtId,
                        address = item.address ?: "",
                        isDefault = item.isDefault ?: 0
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(loading = false) }
                _events.emit(AddressEditEvent.Toast(e.message ?: "加载失败"))
            }
        }
    }

    /**
     * Returns the child areas of pid. openRegionPicker passes 0 to get the province list. A
     * non-zero code becomes an IllegalStateException, so callers handle it in the same catch as a
     * network failure. Missing data or items gives an empty list.
     */
    private suspend fun loadAreas(pid: Int): List<AreaItem> {
        val r = RetrofitClient.api.areaChildren(pid)
        if (r.code != 0) throw IllegalStateException(r.message ?: "加载省市区失败")
        return r.data?.items ?: emptyList()
    }
}
