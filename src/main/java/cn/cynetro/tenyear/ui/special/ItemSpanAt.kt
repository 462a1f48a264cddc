/*
 * Wraps a per-item grid span function so a lazy grid can ask for spans by index, passing its span
 * scope through unchanged.
 */
package cn.cynetro.tenyear.ui.special

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpanAt(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index outside items throws from the list access.
     */
    override fun invoke(scope: LazyGridItemSpanScope, itemIndex: Int): GridItemSpan =
        span(scope, items[itemIndex])
}
