/*
 * Holds the state of a goods browsing screen (banners, categories and a paged goods list) in a
 * StateFlow, and sends one-off navigation and toast events through a SharedFlow. On creation it
 * stores the saved token in TokenProvider and calls refresh, which loads banners, categories and
 * the first goods page one after another in a single coroutine. loadGoods keeps the one running
 * goods request in goodsJob, and each success rewrites page, total and hasMore, which the next
 * loadMore relies on.
 */
package cn.cynetro.tenyear.ui.allgoods

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.api.TokenProvider
import cn.cynetro.tenyear.data.model.BannerItem
import cn.cynetro.tenyear.data.model.GoodsListItem
import cn.cynetro.tenyear.data.session.SessionManager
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

class AllGoodsViewModel(application: Application) : AndroidViewModel(application) {
    private val sessionManager = SessionManager(application)
    private val _uiState = MutableStateFlow(AllGoodsUiState())
    val uiState: StateFlow<AllGoodsUiState> = _uiState.asStateFlow()
    private val _events = MutableSharedFlow<AllGoodsEvent>()
    val events: SharedFlow<AllGoodsEvent> = _events.asSharedFlow()
    private var goodsJob: Job? = null

    init {
        // Done before refresh(), so the stored token is already assigned when the first calls run.
        TokenProvider.token = sessionManager.getToken()
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // loadGoods later recomputes loading, so this flag only covers the banner and category
            // steps.
            _uiState.update { it.copy(loading = true, errorMessage = null) }
            loadBanners()
            // Must finish before loadGoods, because it may fill in selectedCategoryId, which the
            // goods request reads.
            loadCategories()
            loadGoods(reset = true)
        }
    }

    fun toggleLayout() {
        _uiState.update {
            val next = when (it.layoutMode) {
                AllGoodsLayoutMode.SIDEBAR_LIST -> AllGoodsLayoutMode.TAB_GRID
                AllGoodsLayoutMode.TAB_GRID -> AllGoodsLayoutMode.SIDEBAR_LIST
            }
            it.copy(layoutMode = next)
        }
    }

    fun selectCategory(categoryId: Int?) {
        // Choosing the current id again, null included, does nothing, so no page-1 reload starts.
        if (_uiState.value.selectedCategoryId == categoryId) return
        _uiState.update { it.copy(selectedCategoryId = categoryId) }
        loadGoods(reset = true)
    }

    fun loadMore() {
        val state = _uiState.value
        // Blocks loading more while a first load or a page request is running, or once the last
        // page is reached, so no page is skipped or fetched twice.
        if (state.loading || state.loadingMore || !state.hasMore || goodsJob?.isActive == true) return
        loadGoods(reset = false)
    }

    fun onGoodsClick(item: GoodsListItem) {
        // Items without a goodsId are ignored.
        val goodsId = item.goodsId ?: return
        viewModelScope.launch { _events.emit(AllGoodsEvent.OpenGoodsDetail(goodsId)) }
    }

    fun onBannerClick(banner: BannerItem) {
        val linkType = banner.linkType ?: 0
        val linkId = banner.linkId ?: 0
        // Missing values count as 0, so a banner with linkType 2 and no linkId emits nothing.
        if (linkType == 0 || linkId <= 0) return
        viewModelScope.launch { _events.emit(AllGoodsEvent.OpenBannerLink(linkType, linkId)) }
    }

    // Failures are ignored; the banner list just stays as it was.
    private suspend fun loadBanners() {
        try {
            val resp = RetrofitClient.api.bannerList()
            if (resp.code == 0) {
                _uiState.update { it.copy(banners = resp.data?.items.orEmpty()) }
            }
        } catch (e: Exception) {
        }
    }

    private suspend fun loadCategories() {
        try {
            val resp = RetrofitClient.api.goodsCategoryList()
            if (resp.code == 0) {
                val list = resp.data?.items.orEmpty()
                _uiState.update {
                    // An existing selection is kept. Only when none exists does the first category
                    // become selected. An empty list leaves it null.
                    val selected = it.selectedCategoryId ?: list.firstOrNull()?.id
                    it.copy(categories = list, selectedCategoryId = selected)
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun loadGoods(reset: Boolean) {
        // Continues from the last page the server reported: after page 3 this asks for page 4.
        val targetPage = if (reset) 1 else _uiState.value.page + 1
        // A new load replaces one still running, so another category's late answer is never shown.
        goodsJob?.cancel()
        goodsJob = viewModelScope.launch {
            _uiState.update {
                // The full loading state appears only when there are no items yet, so a reload
                // keeps the old list visible until the answer arrives.
                it.copy(
                    loading = reset && it.items.isEmpty(),
                    loadingMore = !reset
                )
            }
            try {
                val resp = RetrofitClient.api.goodsList(
                    categoryId = _uiState.value.selectedCategoryId,
                    page = targetPage,
                    pageSize = 10
                )
                if (resp.code == 0 && resp.data != null) {
                    val data = resp.data
                    // Appends to the items held when the response arrives. With pages of 10, 10
                    // and 5, the list grows to 25.
                    val mergedItems = if (reset) data.items.orEmpty() else _uiState.value.items + data.items.orEmpty()
                    // With a total of 25 and 25 merged items, hasMore becomes false. A missing
                    // total equals the list size, which also ends paging.
                    val total = data.total ?: mergedItems.size
                    _uiState.update {
                        it.copy(
                            loading = false,
                            loadingMore = false,
                            items = mergedItems,
                            page = data.page ?: targetPage,
                            hasMore = mergedItems.size < total,
                            total = total,
                            errorMessage = null
                        )
                    }
                } else {
                    _uiState.update { it.copy(loading = false, loadingMore = false, errorMessage = resp.message) }
                    // Only failed load-more requests show a toast. A failed reset shows
                    // errorMessage instead.
                    if (!reset) {
                        _events.emit(AllGoodsEvent.Toast(resp.message ?: "加载失败"))
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that a job cancelled by a newer load changes no state and shows no
                // toast.
                throw e
            } catch (e: Exception) {
                // errorMessage is left unchanged here. Only the toast reports the exception.
                _uiState.update { it.copy(loading = false, loadingMore = false) }
                _events.emit(AllGoodsEvent.Toast(e.message ?: "网络异常"))
            }
        }
    }
}
