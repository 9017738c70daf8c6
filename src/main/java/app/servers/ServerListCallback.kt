package app.servers

import app.model.Service2
import app.ads.network.ApiResult

class ServerListCallback(private val callBack: ((ArrayList<Service2>) -> Unit)?) : (ApiResult) -> Unit {
    override fun invoke(result: ApiResult) {
        // Result is ignored; the callback gets a new list copying ServerCache.servers.
        callBack?.let { callback -> callback(ArrayList<Service2>()
            .also { list -> list.addAll(ServerCache.servers) }) }
    }
}
