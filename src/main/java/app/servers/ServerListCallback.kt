/*
 * Ignores the API result and passes the callback a new copy of ServerCache.servers. A null
 * callback means nothing happens.
 */
package app.servers

import app.model.ChoiceCityInfo
import app.ads.network.ApiResult

class ServerListCallback(private val callBack: ((ArrayList<ChoiceCityInfo>) -> Unit)?) : (ApiResult) -> Unit {
    override fun invoke(result: ApiResult) {
        callBack?.let { callback -> callback(ArrayList<ChoiceCityInfo>()
            .also { list -> list.addAll(ServerCache.servers) }) }
    }
}
