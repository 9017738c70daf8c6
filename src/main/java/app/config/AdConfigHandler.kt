/*
 * Wraps an ApiResult callback for the ad config request. It first passes the result to action,
 * then logs AdminSuccess or AdminFailed with the fixed host plus the adConfigUrl resource as
 * "name".
 */
package app.config

import android.os.Bundle
import app.ads.network.ApiResult
import app.analytics.AnalyticsReporter
import com.evlavia.fast.PrivateApplication
import com.evlavia.fast.R
import kotlin.jvm.internal.Lambda

class AdConfigHandler(private val action: ((ApiResult) -> Unit)?) :
    Lambda<Unit>(1), Function1<ApiResult, Unit> {
    override fun invoke(it: ApiResult) {
        action?.invoke(it)

        val name = if (it.isSuccess) "AdminSuccess" else "AdminFailed"
        val time = Bundle().apply {
            putString(
                "name",
                "https://api.service.example" +
                        PrivateApplication.getAppContext().resources.getString(R.string.adConfigUrl)
            )
        }
        AnalyticsReporter.logNoneEvent(name, time)
    }
}
