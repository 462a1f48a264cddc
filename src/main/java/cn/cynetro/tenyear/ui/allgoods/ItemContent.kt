/*
 * Draws one cell of a lazy goods grid by fetching the element at the given index from the shared
 * list and showing it as a goods card. It first records whether the scope and index changed, and
 * may skip the cell entirely. The click and report callbacks are cached per item, so recomposition
 * passes the card the same lambda instances. Each start call on the composer must stay paired with
 * its end call.
 */
package cn.cynetro.tenyear.ui.allgoods

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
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

class ItemContent(
    private val items: List<Any>,
    private val onGoodsClick: (GoodsListItem) -> Unit,
    private val onReportOrder: (GoodsListItem) -> Unit,
) : (LazyGridItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)539@23988L22:LazyGridDsl.kt#7791vq")
        var changed = changed
        // Bits 0x6 carry the scope's change state; when the caller left them unset, the composer
        // compares the scope itself and sets 0x4 if it changed or 0x2 if not.
        if ((changed and 0x6) == 0) {
            changed = changed or (if (composer.changed(value = scope)) 0x4 else 0x2)
        }
        // The same check runs for the index in bits 0x30, giving 0x20 when it changed and 0x10
        // when it did not.
        if ((changed and 0x30) == 0) {
            changed = changed or (if (composer.changed(value = index)) 0x20 else 0x10)
        }
        // Skip when neither the scope nor the index has changed
        if (composer.shouldExecute((changed and 0x93) != 0x92, changed and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1117249557, changed, -0x1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)"
                )
            }
            // Every element reached through this cell must be a GoodsListItem, or the cast throws.
            val item = items[index] as GoodsListItem
            composer.startReplaceGroup(896949610)
            sourceInformation(composer, "CN(item)*435@17021L22,436@17093L23,433@16916L231:AllGoodsScreen.kt#kydc08")
            sourceInformationMarkerStart(composer, -1356536312, "CC(remember):AllGoodsScreen.kt#9igjgp")
            // A new click lambda is built only when the callback or the item differs, or on first
            // composition while the slot still holds Composer.Empty; otherwise the stored lambda
            // is reused.
            val clickChanged = composer.changed(onGoodsClick) or composer.changedInstance(item)
            var rememberedClick = composer.rememberedValue()
            if (clickChanged || rememberedClick === Composer.Empty) {
                rememberedClick = { onGoodsClick(item) }
                composer.updateRememberedValue(rememberedClick)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = rememberedClick as () -> Unit
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, -1356534007, "CC(remember):AllGoodsScreen.kt#9igjgp")
            val reportChanged = composer.changed(onReportOrder) or composer.changedInstance(item)
            var rememberedReport = composer.rememberedValue()
            if (reportChanged || rememberedReport === Composer.Empty) {
                rememberedReport = { onReportOrder(item) }
                composer.updateRememberedValue(rememberedReport)
            }
            @Suppress("UNCHECKED_CAST")
            val onReport = rememberedReport as () -> Unit
            sourceInformationMarkerEnd(composer)
            composableLambdaInstance(896949611, true) @Composable { AllGoodsGridCard(
                item,
                onClick,
                onReport,
            ) }.invoke(composer, 0x0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When execution is skipped, the composer jumps past this cell's group and keeps its
            // earlier output.
            composer.skipToGroupEnd()
        }
    }

}
