package app.config

import app.ads.device.DeviceState
import app.ads.network.ApiResult
import kotlin.jvm.internal.Lambda

/**
 * Forwards the result to action unchanged; reading the body first caches it on the result.
 */
class Pg2ConfigHandler(private val action: ((ApiResult) -> Unit)?) :
    Lambda<Unit>(1), Function1<ApiResult, Unit> {
    override fun invoke(it: ApiResult) {
        val fullUrl = "https://" + DeviceState.serverHost + "/pg2/"
        val respText = it.getBody().toString()
        action?.invoke(it)


    }
}
