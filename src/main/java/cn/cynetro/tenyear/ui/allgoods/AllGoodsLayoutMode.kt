/*
 * Two fixed layout choices for the goods view: sidebar list or tabbed grid.
 */
package cn.cynetro.tenyear.ui.allgoods

enum class AllGoodsLayoutMode {
    SIDEBAR_LIST,
    TAB_GRID,
}
