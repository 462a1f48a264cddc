/*
 * Renders one row of a lazy list of search results as an AllGoodsListCard. For a row index it
 * casts items[index] to GoodsListItem and builds a click lambda and a report lambda bound to that
 * item. Each lambda is cached in the composer, so recomposing with the same callback and item
 * reuses the same instance. The remembered slots are read in a fixed order, so the two remember
 * blocks must stay in this sequence.
 */
package cn.cynetro.tenyear.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import cn.cynetro.tenyear.data.model.GoodsListItem
import cn.cynetro.tenyear.ui.allgoods.AllGoodsListCard

internal class GoodsSearchItemContent(
    private val items: List<Any?>,
    private val onGoodsClick: (GoodsListItem) -> Unit,
    private val onReportOrder: (GoodsListItem) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // The composer compares itemScope itself only when the caller has not already supplied
        // change bits for it. The result is merged into dirty, and index is handled the same way
        // below.
        if (changed and 6 == 0) {
            dirty = dirty or (if (composer.changed(itemScope)) 4 else 2)
        }
        if (changed and 48 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // When shouldExecute declines for these dirty flags, the previous output stays and the
        // whole group is skipped.
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Index must be within the bounds of items, and the element at that index must be a
            // GoodsListItem, otherwise the cast throws.
            val item = items[index] as GoodsListItem
            composer.startReplaceGroup(1101138987)
            sourceInformation(
                composer,
                "CN(item)*222@8616L22,223@8684L23,220@8514L220:GoodsSearchScreen.kt#obncwr"
            )
            sourceInformationMarkerStart(composer, -380118318, "CC(remember):GoodsSearchScreen.kt#9igjgp")
            // The cached lambda is rebuilt when onGoodsClick or the item instance differs from the
            // last composition, or when the slot is still Empty on first composition.
            val invalid = composer.changed(onGoodsClick) or composer.changedInstance(item)
            var value = composer.rememberedValue()
            if (invalid || value === Composer.Empty) {
                value = { onGoodsClick(item) }
                composer.updateRememberedValue(value)
            }
            val onClick = value as () -> Unit
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, -380116141, "CC(remember):GoodsSearchScreen.kt#9igjgp")
            val reportInvalid = composer.changed(onReportOrder) or composer.changedInstance(item)
            var reportValue = composer.rememberedValue()
            if (reportInvalid || reportValue === Composer.Empty) {
                reportValue = { onReportOrder(item) }
                composer.updateRememberedValue(reportValue)
            }
            val onReport = reportValue as () -> Unit
            sourceInformationMarkerEnd(composer)
            // The card gets the cached lambdas, so an unchanged item and unchanged callbacks give
            // it the same function instances.
            composableLambdaInstance(1101138988, true) @Composable { AllGoodsListCard(item, onClick, onReport) }.invoke(composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
