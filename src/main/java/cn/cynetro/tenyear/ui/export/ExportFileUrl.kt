/*
 * Opens an export file URL in whatever app handles it, and shows a toast when no app can.
 */
package cn.cynetro.tenyear.ui.export

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import cn.cynetro.tenyear.util.AppToast

/** 用系统浏览器或查看器打开导出文件地址；没有能打开它的应用时提示。 */
fun openExportFileUrl(context: Context, url: String) {
    // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-Activity context.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(intent)
    } catch (_: ActivityNotFoundException) {
        AppToast.show(context, "无法打开文件")
    }
}
