package cn.cynetro.tenyear.ui.report

/**
 * All rows share a null content type, yet an out-of-range index still throws.
 */
internal class RegionColumnContentType<T>(
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is read but every entry shares the same (null) content type.
        items[index]
        return null
    }
}
