package app.ads

import app.ads.network.ApiResult
import app.config.MmkvStore

/**
 * Takes the ad-config reply: a successful one whose body parses becomes the ad config now, and is
 * stored under "adWFConfig" for the next starts. Any other reply leaves the config as it is.
 */
object AdConfigHandler : (ApiResult) -> Unit {
    override fun invoke(result: ApiResult) {
        val body = result.getBody()
        if (!result.isSuccess || body.isEmpty()) return
        if (runCatching { AdManager.parseConfig(body) }.isSuccess) {
            MmkvStore.putValue("adWFConfig", body)
        }
    }
}
