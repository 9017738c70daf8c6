package app.config

import app.ads.network.ApiResult
import com.evlavia.fast.PrivateApplication
import com.evlavia.fast.R
import kotlin.jvm.internal.Lambda

/**
 * Only forwards the result to action; reading the body first caches it on the result.
 */
class LogConfigHandler(private val action: ((ApiResult) -> Unit)?) :
    Lambda<Unit>(1), Function1<ApiResult, Unit> {
    override fun invoke(it: ApiResult) {
        val fullUrl = PrivateApplication.getAppContext().resources.getString(R.string.logUrl).toString()
        val respText = it.getBody().toString()
        action?.invoke(it)
    }
}
