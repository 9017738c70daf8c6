/*
 * Handles the server list reply. On success it rebuilds ServerCache.servers from the body's "inqu"
 * array, then forwards the result to action and logs AdminSuccess or AdminFailed with the
 * servicesUrl address.
 */
package app.config

import android.os.Bundle
import app.ads.network.ApiResult
import app.analytics.AnalyticsReporter
import app.model.ChoiceCityInfo
import app.servers.ServerCache
import com.evlavia.fast.PrivateApplication
import com.evlavia.fast.R
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

class ServicesConfigHandler(private val action: ((ApiResult) -> Unit)?) :
    Lambda<Unit>(1), Function1<ApiResult, Unit> {
    override fun invoke(it: ApiResult) {
        val respText = it.getBody()

        if (it.isSuccess && respText != "") {
            // A fresh list is built and swapped in at the end, rather than editing the cached one.
            val newServerList = arrayListOf<ChoiceCityInfo>()
            val json = JSONObject(it.getBody())
            val infosArr = json.optJSONArray("inqu")
            if (infosArr != null) {
                // Each "inqu" entry holds a "scab" array; one ChoiceCityInfo is added per element,
                // taking "shocksn" and "shocks" from the entry and "scab" and "scabi" from the
                // element.
                for (i in 0 until infosArr.length()) {
                    val obj = infosArr.getJSONObject(i)
                    val nation = obj.optString("shocksn", "")
                    val launchesArr = obj.optJSONArray("scab")
                    if (launchesArr != null) {
                        for (j in 0 until launchesArr.length()) {
                            val launchObj = launchesArr.getJSONObject(j)
                            val city = launchObj.optString("scab", "")
                            // id comes from the outer entry, so every city of one nation shares
                            // it.
                            val id = obj.optString("shocks", "")
                            // optInt gives 0 when scabi is missing.
                            val cityId = launchObj.optInt("scabi")
                            newServerList.add(ChoiceCityInfo(city, nation, id, cityId))
                        }
                    }
                }
            }
            // Replaces the whole list on any successful reply, e.g. one entry with two scab
            // elements yields two servers. A body without "inqu" leaves an empty list, and a
            // failed result keeps the old list.
            ServerCache.servers = newServerList
        }

        action?.invoke(it)

        val name = if (it.isSuccess) "AdminSuccess" else "AdminFailed"
        val time = Bundle().apply {
            putString(
                "name",
                "https://api.service.example" +
                        PrivateApplication.getAppContext().resources.getString(R.string.servicesUrl)
            )
        }
        AnalyticsReporter.logNoneEvent(name, time)
    }
}
