/*
 * Draws one category row of a sidebar inside a lazy list. The row finds its category by index and
 * compares that category's id with selectedCategoryId. When they match, the row draws the name in
 * BrandRed and bold. A tap passes the id to onSelectCategory, and that id may be null.
 */
package cn.cynetro.tenyear.ui.allgoods

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.cynetro.tenyear.data.model.GoodsCategoryItem
import cn.cynetro.tenyear.ui.groupbuy.BrandRed

internal class CategorySidebarItem(
    private val items: List<GoodsCategoryItem>,
    private val selectedCategoryId: Int?,
    private val onSelectCategory: (Int?) -> Unit
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // Throws if index is outside items, so the index must come from this same list.
        val item = items[index]
        val id = item.id
        // A category without an id is never shown as selected
        val selected = id != null && id == selectedCategoryId
        // A null name shows as empty text, and a long name is centred and cut to two lines with an
        // ellipsis. Because clickable comes before padding, the padded area also responds to taps.
        Text(
            text = item.name.orEmpty(),
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onSelectCategory(id) }
                .padding(horizontal = 6.dp, vertical = 14.dp),
            color = if (selected) BrandRed else Color(0xFF333333),
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}
