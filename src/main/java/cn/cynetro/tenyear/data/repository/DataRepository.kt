/*
 * Calls the stats overview endpoint and turns each outcome into a Result.
 */
package cn.cynetro.tenyear.data.repository

import cn.cynetro.tenyear.data.api.RetrofitClient
import cn.cynetro.tenyear.data.model.StatsOverviewData
import kotlinx.coroutines.CancellationException

class DataRepository {

    /** 统计概览 */
    suspend fun fetchOverview(
        rangeType: String? = null,
        date: String? = null
    ): Result<StatsOverviewData> = try {
        val body = RetrofitClient.api.statsOverview(rangeType = rangeType, date = date)
        val d = body.data
        // Success needs both code 0 and non-null data; otherwise the server message, or a fallback
        // text, becomes the failure.
        if (body.code == 0 && d != null) Result.success(d) else Result.failure(Exception(body.message ?: "加载失败"))
    } catch (e: CancellationException) {
        // Rethrown so cancellation stops the coroutine instead of becoming a failure Result.
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
