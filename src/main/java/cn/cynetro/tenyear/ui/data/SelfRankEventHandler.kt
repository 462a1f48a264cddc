/*
 * Turns a SelfRankEvent into its UI effect: a Toast event shows its message through AppToast.
 */
package cn.cynetro.tenyear.ui.data

import android.content.Context
import cn.cynetro.tenyear.util.AppToast

internal suspend fun handleSelfRankEvent(context: Context, event: SelfRankEvent) {
    when (event) {
        is SelfRankEvent.Toast -> AppToast.show(context, event.message)
    }
}
