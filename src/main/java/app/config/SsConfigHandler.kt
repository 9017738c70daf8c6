/*
 * Wraps an ApiResult callback for one of two config requests, chosen by isWithCityId, and logs the
 * outcome with that request's address.
 */
package app.config

import android.os.Bundle
import app.ads.network.ApiResult
import app.analytics.AnalyticsReporter
import com.evlavia.fast.PrivateApplication
import com.evlavia.fast.R
import kotlin.jvm.internal.Lambda

class SsConfigHandler(
    private val isWithCityId: Boolean,          // 是否带 cityId 的配置路径
    private val action: ((ApiResult) -> Unit)?
) : Lambda<Unit>(1), Function1<ApiResult, Unit> {

    /**
     * Order: the caller's action runs, then AdminSuccess or AdminFailed is logged.
     */
    override fun invoke(it: ApiResult) {
        // 构造完整 URL
        val fullUrl = if (isWithCityId) {
            "https://api.service.example" +
                    PrivateApplication.getAppContext().resources.getString(R.string.ssConfigWithCityIdUrl)
        } else {
            "https://api.service.example" +
                    PrivateApplication.getAppContext().resources.getString(R.string.ssConfigUrl)
        }

        // fullUrl depends only on isWithCityId, not on the result, so it is ready before action
        // runs.
        action?.invoke(it)

        // A network failure (code -1), a non-200 status, or a 200 reply whose infoCode isn't 254
        // all log AdminFailed.
        val name = if (it.isSuccess) "AdminSuccess" else "AdminFailed"
        val time = Bundle().apply {
            putString(
                "name",
                fullUrl
            )
        }
        AnalyticsReporter.logNoneEvent(name, time)
    }
}
