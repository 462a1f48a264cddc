/*
 * Plain JUnit tests, with no Android runtime, of the pure rules behind the report form: axis
 * building, default selections, SKU matching, totals and the sheet's stock and cover. The sku
 * helper fills only the fields these rules read, with a default stock of 10. The grapes list has
 * two axes, but the 4斤 特级 combination is missing on purpose, so one selection matches nothing.
 */
package cn.cynetro.tenyear.report

import cn.cynetro.tenyear.data.model.GroupBuySku
import cn.cynetro.tenyear.data.model.SpecAxis
import cn.cynetro.tenyear.ui.report.ReportOrderUiState
import cn.cynetro.tenyear.ui.report.ReportSkuLine
import cn.cynetro.tenyear.ui.report.buildFallbackAxes
import cn.cynetro.tenyear.ui.report.defaultSelections
import cn.cynetro.tenyear.ui.report.matchSku
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The SKU matching, default selections and totals the report form rests on (ReportOrderSkuMatching.kt, ReportOrderUiState). */
class ReportOrderRulesTest {
    private fun sku(id: Int, spec: String?, attrs: Map<String, String>? = null, price: Double? = null, submit: Double? = null, stock: Int? = 10) =
        GroupBuySku(skuId = id, specName = spec, specAttrs = attrs, groupBuyPrice = price, submitPrice = submit, stock = stock)

    private val grapes = listOf(
        sku(1, "2斤 精品", mapOf("规格" to "2斤", "等级" to "精品")),
        sku(2, "2斤 特级", mapOf("规格" to "2斤", "等级" to "特级")),
        sku(3, "4斤 精品", mapOf("规格" to "4斤", "等级" to "精品")),
    )

    @Test
    fun axesComeFromTheFirstSkuOrFromSpecNames() {
        // Axis names follow the first SKU's attribute keys, and values are listed in first-seen
        // order across the SKUs. That is why 精品 comes before 特级 even though the list is not
        // sorted.
        assertEquals(listOf(SpecAxis("规格", listOf("2斤", "4斤")), SpecAxis("等级", listOf("精品", "特级"))), buildFallbackAxes(grapes))
        // Without attributes, a single 规格 axis is built from the spec names, and a blank name
        // becomes 默认规格.
        assertEquals(listOf(SpecAxis("规格", listOf("5斤装", "默认规格"))), buildFallbackAxes(listOf(sku(1, "5斤装"), sku(2, " "))))
        assertEquals(emptyList<SpecAxis>(), buildFallbackAxes(emptyList()))
    }

    @Test
    fun defaultsPickTheFirstSkuOrTheFirstValues() {
        val axes = listOf(SpecAxis("等级", listOf("特级", "精品")), SpecAxis("规格", listOf("4斤", "2斤")))
        // The axes list their values in reverse, yet the defaults are the first SKU's attributes,
        // 精品 and 2斤, not each axis's first value.
        assertEquals(mapOf("等级" to "精品", "规格" to "2斤"), defaultSelections(axes, grapes))
        // Here the first SKU has no attributes, so the default falls to the axis's first value,
        // 5斤装, even though that SKU is named 10斤装.
        assertEquals(mapOf("规格" to "5斤装"), defaultSelections(listOf(SpecAxis("规格", listOf("5斤装", "10斤装"))), listOf(sku(9, "10斤装"))))
        assertEquals(emptyMap<String, String>(), defaultSelections(emptyList(), grapes))
    }

    @Test
    fun skuIsMatchedByAttributesOrBySpecName() {
        val axes = buildFallbackAxes(grapes)
        assertEquals(2, matchSku(grapes, axes, mapOf("规格" to "2斤", "等级" to "特级"))?.skuId)
        // Each value exists on some SKU, but no SKU has both, so the result is null.
        assertNull(matchSku(grapes, axes, mapOf("规格" to "4斤", "等级" to "特级")))
        val plain = listOf(sku(5, "5斤装"), sku(6, ""))
        val plainAxes = buildFallbackAxes(plain)
        // SKU 6 has an empty spec name, which the axis shows as 默认规格, so selecting 默认规格 finds it.
        assertEquals(6, matchSku(plain, plainAxes, mapOf("规格" to "默认规格"))?.skuId)
        // With no selection, and also with no axes, matching gives the first SKU.
        assertEquals(5, matchSku(plain, plainAxes, emptyMap())?.skuId)
        assertEquals(5, matchSku(plain, emptyList(), mapOf("规格" to "x"))?.skuId)
    }

    @Test
    fun totalsAndGroupsFollowTheLines() {
        val lines = listOf(
            ReportSkuLine(1, 7, sku = sku(1, "a", price = 39.0, submit = 30.0), qty = 3),
            ReportSkuLine(2, 7, sku = sku(2, "b", price = null, submit = 12.5), qty = 2),
        )
        val state = ReportOrderUiState(isGroupBuy = true, selectQty = 2, lines = lines)
        // 3 + 2 items gives 5. groupCount is 5 / 2 = 2 with integer division, since selectQty is
        // 2.
        assertEquals(5, state.totalQty)
        assertEquals(2, state.groupCount)
        // 39 × 3 = 117, and the SKU with a null group-buy price adds 0, so goodsAmount stays 117.
        assertEquals(117.0, state.goodsAmount, 1e-9)
        // The submit prices give 30 × 3 + 12.5 × 2 = 90 + 25 = 115.
        assertEquals(115.0, state.submitAmount, 1e-9)
        assertEquals(117.0, state.dealAmount, 1e-9)
        // When the report is not a group buy, or selectQty is 0, groupCount equals the item count,
        // 5.
        assertEquals(5, state.copy(isGroupBuy = false).groupCount)
        assertEquals(5, state.copy(selectQty = 0).groupCount)
    }

    @Test
    fun sheetStockAndCoverFallBack() {
        val items = listOf(sku(1, "a", mapOf("x" to "1"), stock = 4).copy(image = "sku.png"), sku(2, "b", mapOf("x" to "2"), stock = 9))
        val axes = buildFallbackAxes(items)
        val matched = ReportOrderUiState(skuItems = items, specAxes = axes, sheetSelections = mapOf("x" to "1"), goodsCover = "g.png")
        // The selection x=1 matches SKU 1, so its stock of 4 and its own image are shown instead
        // of the goods cover.
        assertEquals(4, matched.sheetStock)
        assertEquals("sku.png", matched.sheetCover)
        val none = matched.copy(sheetSelections = mapOf("x" to "3"), pendingGoodsCover = "p.png")
        // x=3 matches nothing. The stock shown is then 9, the second SKU's figure, and the cover
        // prefers pendingGoodsCover over goodsCover.
        assertEquals(9, none.sheetStock)
        assertEquals("p.png", none.sheetCover)
    }
}
