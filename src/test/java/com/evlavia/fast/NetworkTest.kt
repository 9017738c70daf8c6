/*
 * Sends requests to Backend through PrivateOkHttpClient and passes the replies to the app's
 * handlers. It then checks what the handlers stored in MmkvStore, DeviceState or ServerCache, what
 * they logged and what Backend received. call blocks until the handler's action runs, so the
 * assertions see finished work.
 */
package com.evlavia.fast

import app.ads.device.DeviceInfoReporter
import app.ads.device.DeviceState
import app.ads.network.ApiResult
import app.ads.network.PrivateOkHttpClient
import app.ads.network.RequestData
import app.config.IpConfigHandler
import app.config.MmkvStore
import app.config.ServicesConfigHandler
import app.model.ServerEntry
import app.model.ChoiceCityInfo
import app.servers.ServerCache
import app.vpn.status.Pinger
import app.vpn.status.ServerListCallback
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import standin.Backend

class NetworkTest : AppTestBase() {
    @Before
    fun backend() {
        Backend.start()
    }

    /** Sends a GET, or a POST, to the path on the code's host and waits for the handler's action. */
    private fun call(path: String, post: Boolean = false, suffix: String = "", handler: (((ApiResult) -> Unit)?) -> (ApiResult) -> Unit): ApiResult {
        // The handler gets a callback that records the ApiResult and returns the action given to
        // the client. waitFor runs the main looper until that callback fires, for up to 20 s, and
        // then returns the result.
        var result: ApiResult? = null
        val request = RequestData().apply { baseUrl = "https://api.service.example$path"; this.suffix = suffix }
        val action = handler { result = it }
        if (post) PrivateOkHttpClient.postInfo(request, action) else PrivateOkHttpClient.getInfo(request, action)
        waitFor(path) { result != null }
        return result!!
    }

    @Test
    fun countryLookupStoresTheCountryAndLogsTheFirstStartOnce() {
        // Two lookups run, yet each first-start event is logged only once.
        repeat(2) { call("/ip/", post = true) { IpConfigHandler(it) } }

        assertEquals("US", MmkvStore.getValue("myCountryCode", ""))
        assertEquals("US", MmkvStore.getValue("stateIp", ""))
        assertEquals(1, AnalyticsRecorder.count("appColdAfter"))
        assertEquals(1, AnalyticsRecorder.count("fristOpenMan"))
        // The last request carries the package name under decay and the stored country under
        // shocks.
        assertEquals(listOf(app.packageName, "US"), Backend.posts("/ip/").last().query.run { listOf(get("decay"), get("shocks")) })

        // A reply without a country keeps the stored one.
        IpConfigHandler(null)(ApiResult(200, data = """{"info": [0, 254], "body": "{}"}""", message = ""))
        assertEquals(listOf("US", "US"), listOf(MmkvStore.getValue("myCountryCode", ""), DeviceState.countryCode))
    }

    @Test
    fun serverListFillsTheCache() {
        call("/services/") { ServicesConfigHandler(it) }

        assertEquals(listOf("United States - New York", "United States - Los Angeles", "Japan - Tokyo", "Germany - Frankfurt"),
            ServerCache.servers.map { it.getCityName() })
        assertEquals(listOf(1, 2, 3, 4), ServerCache.servers.map { it.cityId })
        assertEquals("JP", ServerCache.servers[2].code)
    }

    @Test
    fun serverConfigsBecomeServerEntries() {
        val all = ArrayList<ServerEntry>()
        // The last argument ends the callback with an empty 200 result so that call returns. The
        // parsed servers land in all.
        call("/ssconfig/") { ServerListCallback(Pinger(), ChoiceCityInfo(), all) { _ -> it?.invoke(ApiResult(200, data = "", message = "")) } }
        assertEquals(listOf("127.0.0.2", "127.0.0.3", "127.0.0.4", "255.255.255.255"), all.map { it.ip })

        val tokyo = ArrayList<ServerEntry>()
        val city = ChoiceCityInfo("Tokyo", "Japan", "JP", 3)
        // The suffix repeats the city's code and id. Only the Tokyo entry comes back, with its
        // cipher, password, port and city.
        call("/ssconfig/city/", suffix = "&marbles=JP&mbp=3") { ServerListCallback(Pinger(), city, tokyo) { _ -> it?.invoke(ApiResult(200, data = "", message = "")) } }
        assertEquals("127.0.0.4 aes-256-gcm tokyo-secret 8390 Tokyo JP",
            tokyo.single().run { "$ip $encryption $password $port $cityName $cityCode" })
    }

    @Test
    fun deviceReportIsPosted() {
        // Building the reporter posts the report, and the test waits until Backend records it.
        DeviceInfoReporter("ad-id-7", 1)
        waitFor("the report") { Backend.posts("/log/").isNotEmpty() }

        val report = JSONObject(Backend.posts("/log/").last().body)
        assertEquals("ad-id-7", report.getJSONObject("log").getString("col"))
        assertEquals(1, report.getJSONObject("log").getInt("ga"))
        // col and ga carry the two constructor arguments.
        assertEquals("svss", report.getJSONObject("log").getJSONArray("env").getJSONObject(0).getJSONArray("pa").getString(0))
        assertEquals(app.packageName, report.getJSONArray("p").getJSONObject(0).getString("ra"))

        // The not-yet-known markers report the stored values, which they leave in place.
        DeviceInfoReporter("-1", -1)
        waitFor("the second report") { Backend.posts("/log/").size > 1 }
        val log = JSONObject(Backend.posts("/log/").last().body).getJSONObject("log")
        assertEquals("ad-id-7 1", "${log.getString("col")} ${log.getInt("ga")}")
    }

    @Test
    fun failedRepliesChangeNothingButStillReachTheAction() {
        ServerCache.servers = arrayListOf(ChoiceCityInfo("Paris", "France", "FR", 9))
        // Backend.failures maps a path to a pair that comes back as the result's code and
        // infoCode, here 500 and 254.
        Backend.failures["/services/"] = 500 to 254
        assertEquals(500, call("/services/") { ServicesConfigHandler(it) }.code)
        // The failed reply leaves the cached list as it was set above.
        assertEquals(listOf("Paris"), ServerCache.servers.map { it.name })

        Backend.failures["/ip/"] = 200 to 7
        // An infoCode of 7 with HTTP 200 stores no country and logs no first start.
        assertEquals(7, call("/ip/", post = true) { IpConfigHandler(it) }.infoCode)
        assertEquals("", MmkvStore.getValue("stateIp", ""))
        assertEquals(0, AnalyticsRecorder.count("fristOpenMan"))
    }
}
