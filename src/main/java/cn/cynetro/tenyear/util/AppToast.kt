package cn.cynetro.tenyear.util

import android.content.Context
import android.widget.Toast

/** 全局短提示 */
object AppToast {
    fun show(context: Context, message: String) {
        Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT).show()
    }
}
