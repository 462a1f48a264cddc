/*
 * Opens a special from the all-goods page and checks its header and remaining-days countdown, then
 * follows a goods card to its detail.
 */
package cn.cynetro.tenyear.catalogue

import org.junit.Assert.assertEquals
import org.junit.Test

class SpecialTest : CatalogueTest() {
    @Test
    fun specialShowsHeaderCountdownAndGoods() {
        start()
        click("全部")
        click("年货节专场 粮油百货一站囤齐")
        waitForText("粮油百货 一站囤齐")
        waitForText("仅剩4天", substring = true)
        click("五常稻花香大米")
        assertEquals(3, waitForRoute("goods_detail").getInt("goodsId"))
        waitForText("共2款")
    }
}
