package app.config

import app.ads.network.ApiResult
import kotlin.jvm.internal.Lambda

/**
 * Only forwards the result to action.
 */
class LogConfigHandler(private val action: ((ApiResult) -> Unit)?) :
    Lambda<Unit>(1), Function1<ApiResult, Unit> {
    override fun invoke(it: ApiResult) {
        action?.invoke(it)
    }
}
