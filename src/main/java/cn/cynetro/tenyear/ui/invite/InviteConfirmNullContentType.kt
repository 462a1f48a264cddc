/*
 * Default content type that returns null for every invitee, which places all rows in one shared
 * type.
 */
package cn.cynetro.tenyear.ui.invite

import cn.cynetro.tenyear.data.model.InviteeInfo

/** 提供 LazyListScope.items 默认 contentType，恒为 null */
internal object InviteConfirmNullContentType : (InviteeInfo) -> Nothing? {
    override fun invoke(item: InviteeInfo): Nothing? = null
}
