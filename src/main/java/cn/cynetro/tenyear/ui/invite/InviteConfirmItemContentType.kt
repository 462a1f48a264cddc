/*
 * Adapts a per-invitee content type function to the index-based form, so lazy list rows of the
 * same type can reuse compositions.
 */
package cn.cynetro.tenyear.ui.invite

import cn.cynetro.tenyear.data.model.InviteeInfo

/** 提供 LazyListScope.items contentType 参数 */
internal class InviteConfirmItemContentType(
    private val contentType: (InviteeInfo) -> Any?,
    private val items: List<InviteeInfo>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
