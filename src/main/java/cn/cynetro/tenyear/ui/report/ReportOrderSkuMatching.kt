/*
 * Derives selectable spec axes from a SKU list, picks a starting choice per axis, and maps the
 * chosen values back to one SKU. Axes come from the first SKU's specAttrs keys; otherwise they
 * form one axis of specName values. matchSku compares the selection map, keyed by axis name,
 * against each SKU.
 */
package cn.cynetro.tenyear.ui.report

import cn.cynetro.tenyear.data.model.GroupBuySku
import cn.cynetro.tenyear.data.model.SpecAxis

internal fun buildFallbackAxes(items: List<GroupBuySku>): List<SpecAxis> {
  if (items.isEmpty()) return emptyList()
  val keys = items.firstOrNull()?.specAttrs?.keys?.toList().orEmpty()
  if (keys.isNotEmpty()) {
    // Values for each key keep the order they are first seen, and a SKU lacking that key adds
    // nothing to the axis.
    return keys.map { k -> SpecAxis(k, items.mapNotNull { it.specAttrs?.get(k) }.distinct()) }
  }
  // 无 specAttrs 时，按 specName 归为单一「规格」轴
  val distinct = items.map { it.specName.orEmpty().ifBlank { "默认规格" } }.distinct()
  return listOf(SpecAxis("规格", distinct))
}

internal fun defaultSelections(axes: List<SpecAxis>, items: List<GroupBuySku>): Map<String, String> {
  if (axes.isEmpty()) return emptyMap()
  val firstAttrs = items.firstOrNull()?.specAttrs
  if (firstAttrs != null && firstAttrs.isNotEmpty()) {
    // Prefers the first SKU's own value for each axis and falls back to the axis's first value; an
    // axis with neither is dropped.
    return axes.mapNotNull { axis -> axis.name?.let { name -> name to (firstAttrs[name] ?: axis.values?.firstOrNull() ?: return@mapNotNull null) } }.toMap()
  }
  return axes.mapNotNull { axis ->
    val name = axis.name ?: return@mapNotNull null
    val first = axis.values?.firstOrNull() ?: return@mapNotNull null
    name to first
  }.toMap()
}

internal fun matchSku(items: List<GroupBuySku>, axes: List<SpecAxis>, selections: Map<String, String>): GroupBuySku? {
  if (items.isEmpty()) return null
  if (axes.isEmpty()) return items.firstOrNull()
  val usable = items.filter { !it.specAttrs.isNullOrEmpty() }
  if (usable.isNotEmpty()) {
    return usable.firstOrNull { sku ->
      axes.all { axis -> val k = axis.name ?: return@all true; sku.specAttrs?.get(k) == selections[k] }
    }
  }
  if (axes.size == 1) {
    val k = axes.first().name ?: "规格"
    val selected = selections[k] ?: return items.firstOrNull()
    // A blank specName maps to the same fallback label buildFallbackAxes uses, so a selection
    // taken from that axis still finds its SKU.
    return items.firstOrNull { (it.specName.orEmpty().ifBlank { "默认规格" }) == selected }
  }
  return items.firstOrNull()
}
