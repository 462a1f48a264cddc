/*
 * Draws one address row for a lazy list. The entry at the given index is shown as a
 * name-and-mobile line above an address line, with a divider below. Tapping the row passes that
 * same entry to onSelect.
 */
package cn.cynetro.tenyear.ui.report

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.cynetro.tenyear.data.model.AddressItem

internal class AddressBookItem(
    private val items: List<AddressItem>,
    private val onSelect: (AddressItem) -> Unit,
) {
    @Composable
    fun Content(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be within items, and the entry read here is the one that a tap passes to
        // onSelect.
        val item = items[index]
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable {
                        onSelect(item)
                    }.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            // A null name or mobile becomes empty, so an entry with neither still renders as just
            // the two-space separator.
            Text(
                text = "${item.name.orEmpty()}  ${item.mobile.orEmpty()}",
                color = TitleText,
                fontSize = 15.sp,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = item.fullAddressText(),
                color = SubText,
                fontSize = 13.sp,
            )
        }
        HorizontalDivider(thickness = 0.5.dp, color = LineColor)
    }
}
