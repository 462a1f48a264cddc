package cn.cynetro.tenyear.ui.report

import cn.cynetro.tenyear.data.model.GroupBuySku

/**
 * 一行「某商品 + 某规格 + 数量」。
 *
 * @param key 本地键
 * @param goodsId 商品 ID
 * @param goodsTitle 商品标题
 * @param goodsCover 商品封面
 * @param selectLabel 规格摘要
 */
data class ReportSkuLine(
  val key: Long,
  val goodsId: Int,
  val goodsTitle: String = "",
  val goodsCover: String = "",
  val selectLabel: String = "",
  val sku: GroupBuySku,
  val qty: Int,
)
