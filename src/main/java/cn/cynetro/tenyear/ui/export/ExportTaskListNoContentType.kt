/*
 * Content-type function that ignores its argument and always returns null.
 */
package cn.cynetro.tenyear.ui.export

internal object ExportTaskListNoContentType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
