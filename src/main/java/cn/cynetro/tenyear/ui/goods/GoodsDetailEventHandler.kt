/*
 * Shows a goods detail Toast event as a toast in the given context.
 */
package cn.cynetro.tenyear.ui.goods

import android.content.Context

import cn.cynetro.tenyear.util.AppToast

fun handleGoodsDetailEvent(event: GoodsDetailEvent, context: Context) {
  when(event) {
    is GoodsDetailEvent.Toast-> AppToast.show(context, event.message)
  }
}
