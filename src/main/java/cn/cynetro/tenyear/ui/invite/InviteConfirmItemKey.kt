/*
 * Adapts a per-invitee key function to the index-based key form that lazy lists take, reading
 * items by index.
 */
package cn.cynetro.tenyear.ui.invite

import cn.cynetro.tenyear.data.model.InviteeInfo

/** 提供 LazyListScope.items 稳定 key */
internal class InviteConfirmItemKey(
    private val key: (InviteeInfo) -> Any,
    private val items: List<InviteeInfo>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
