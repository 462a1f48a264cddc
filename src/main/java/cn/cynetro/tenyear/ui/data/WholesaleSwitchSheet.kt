/*
 * Lets the user pick whose wholesale figures a report shows. WholesaleSwitchListViewModel loads
 * pages of 20 into one StateFlow and starts with an empty-keyword search when it is created. Page
 * 1 replaces the list and later pages append to it. WholesaleSwitchSheet shows a search field and
 * the results in a bottom sheet. Searches go through search, and scrolling near the end calls
 * loadMore. Each row gets onSelect and onDismiss through the row content holder.
 */
package cn.cynetro.tenyear.ui.data

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.model.WholesaleSwitchItem
import cn.cynetro.tenyear.ui.components.nearEnd
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * keyword is the trimmed term of the current search. page is the last page loaded. hasMore decides
 * whether loadMore may fetch another page.
 */
data class WholesaleSwitchListUiState(
    val keyword: String = "",
    val items: List<WholesaleSwitchItem> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = false,
    val loading: Boolean = false,
    val errorMessage: String? = null,
)

/** The wholesalers one may view as (wholesale/switchList): myself first, then my team; keyword search, 20 a page. */
class WholesaleSwitchListViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(WholesaleSwitchListUiState())
    val uiState: StateFlow<WholesaleSwitchListUiState> = _uiState.asStateFlow()
    /**
     * The running load, kept so that a new search can cancel it.
     */
    private var job: Job? = null

    init {
        search("")
    }

    fun search(keyword: String) {
        // A new search replaces whatever is still loading.
        job?.cancel()
        // Trimming makes "  ab " and "ab" the same search. load then stores the trimmed value as
        // the state's keyword.
        load(keyword.trim(), page = 1)
    }

    fun loadMore() {
        val s = _uiState.value
        // Blocks overlapping page loads and requests past the last page. A search still in flight
        // also blocks it.
        if (s.loading || !s.hasMore) return
        load(s.keyword, page = s.page + 1)
    }

    private fun load(keyword: String, page: Int) {
        // The old error clears as soon as a load starts. Items stay until the response arrives.
        _uiState.update { it.copy(keyword = keyword, loading = true, errorMessage = null) }
        job = viewModelScope.launch {
            try {
                // A blank keyword is sent as null.
                val r = RetrofitClient.api.wholesaleSwitchList(keyword = keyword.ifBlank { null }, page = page, pageSize = 20)
                val data = r.data
                // A non-zero code or missing data ends the load with the server's message, or a
                // default text. The items stay unchanged.
                if (r.code != 0 || data == null) {
                    _uiState.update { it.copy(loading = false, errorMessage = r.message ?: "加载失败") }
                    return@launch
                }
                val list = data.items.orEmpty()
                _uiState.update {
                    // Example: with 20 items held, page 2 brings 20 more and merged holds 40. If
                    // total is 45, hasMore stays true.
                    val merged = if (page == 1) list else it.items + list
                    it.copy(
                        items = merged,
                        page = data.page ?: page,
                        hasMore = merged.size < (data.total ?: 0) && list.isNotEmpty(),
                        loading = false,
                    )
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown, so a job cancelled by a new search ends without
                // writing an error into the state.
                throw e
            } catch (e: Exception) {
                // Any other failure clears loading and keeps the items. The exception's message,
                // or a default text, becomes errorMessage.
                _uiState.update { it.copy(loading = false, errorMessage = e.message ?: "网络异常") }
            }
        }
    }
}

/** The sheet the four wholesale reports share to pick whose figures to show. */
@Composable
internal fun WholesaleSwitchSheet(
    onSelect: (WholesaleSwitchItem) -> Unit,
    onDismiss: () -> Unit,
    loader: WholesaleSwitchListViewModel = viewModel(),
) {
    val state by loader.uiState.collectAsStateWithLifecycle()
    // The field starts from the last searched keyword, read once. Later state changes do not
    // overwrite what the user types.
    var keyword by remember { mutableStateOf(state.keyword) }
    val listState = rememberLazyListState()
    // Keyed on the row count too, so a page that leaves the end in view asks for the next one.
    LaunchedEffect(listState, state.items.size) {
        // Repeated true values only reach loadMore, whose guard ignores calls while loading or
        // once no pages remain.
        snapshotFlow { listState.nearEnd() }.collect { if (it) loader.loadMore() }
    }
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        // The sheet content takes at most 80% of the available height.
        Column(Modifier.fillMaxWidth().fillMaxHeight(0.8f)) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = keyword,
                    onValueChange = { keyword = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("昵称 / 邀请码 / 手机号") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { loader.search(keyword) }),
                )
                TextButton(onClick = { loader.search(keyword) }) { Text("搜索") }
            }
            val list = state.items
            // This placeholder sits above the list. It shows the loading form or the error while
            // loading or after a failure, and the not-found text otherwise.
            if (list.isEmpty()) {
                ListPlaceholder(state.loading, state.errorMessage ?: "没有找到批发商")
            }
            LazyColumn(state = listState, modifier = Modifier.fillMaxWidth()) {
                val row = WholesaleSwitchItemContent(list, onSelect, onDismiss)
                items(
                    count = list.size,
                    key = switchWholesaleItemsKeyAt({ it.userId ?: it.hashCode() }, list),
                    contentType = switchWholesaleItemsContentTypeAt(switchWholesaleItemsNoContentType, list),
                ) { index -> row(this, index) }
            }
        }
    }
}
