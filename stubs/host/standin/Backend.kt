package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the app's backend, on loopback. Every reply is {"info": [.., 254], "body": "<JSON
 * text>"}, its body computed from the data file and the request: the ad config, the country of
 * the IP lookup, the server list, all servers or those of one city. What is posted to the log URL
 * and to a server's /pg2/ is recorded. start() points the app's setting "backend.url" at it.
 */
object Backend {
    class Request(val path: String, val query: Map<String, String>, val body: String)

    /** The data file, as read; a change here changes the replies. */
    var data = JSONObject()
    val received = CopyOnWriteArrayList<Request>()

    /** Replies by path that answer with another HTTP code and info code, for failures. */
    val failures = HashMap<String, Pair<Int, Int>>()
    private var server: HttpServer? = null
    private var setting: String? = null

    fun start(port: Int = 0): String {
        stop()
        data = JSONObject(File("stubs/host/backend-data.json").readText())
        received.clear()
        failures.clear()
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { answer(it) }
        http.start()
        server = http
        val url = "http://127.0.0.1:${http.address.port}"
        setting = System.setProperty("backend.url", url)
        return url
    }

    /** Stops, and gives the setting back the value it had before start(). */
    fun stop() {
        server?.stop(0) ?: return
        server = null
        setting?.let { System.setProperty("backend.url", it) } ?: System.clearProperty("backend.url")
    }

    fun posts(path: String) = received.filter { it.path == path }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        received += Request(path, query, exchange.requestBody.readBytes().decodeToString())
        val body: Any? = when (path) {
            "/ip/" -> JSONObject().put("country", JSONArray().put(exchange.remoteAddress.address.hostAddress).put(data.getString("country")))
            "/adconfig/" -> data.getJSONObject("adConfig")
            "/services/" -> JSONObject().put("inqu", JSONArray(countries().map { country ->
                JSONObject().put("shocksn", country.getString("name")).put("shocks", country.getString("code"))
                    .put("scab", JSONArray(cities(country).map { JSONObject().put("scab", it.getString("name")).put("scabi", it.getInt("id")) }))
            }))
            "/ssconfig/" -> JSONArray(countries().flatMap { country -> cities(country).flatMap { servers(country, it) } })
            "/ssconfig/city/" -> countries().filter { it.getString("code") == query["marbles"] }
                .flatMap { country -> cities(country).filter { it.getInt("id").toString() == query["mbp"] }.flatMap { servers(country, it) } }
                .firstOrNull() ?: ""
            "/log/", "/pg2/" -> JSONObject()
            else -> null
        }
        val (code, info) = failures[path] ?: ((if (body == null) 404 else 200) to 254)
        val reply = JSONObject().put("info", JSONArray().put(0).put(info)).put("body", body?.toString() ?: "").toString().toByteArray()
        exchange.sendResponseHeaders(code, reply.size.toLong())
        exchange.responseBody.use { it.write(reply) }
    }

    private fun countries() = data.getJSONArray("countries").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    private fun cities(country: JSONObject) = country.getJSONArray("cities").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    private fun servers(country: JSONObject, city: JSONObject) = city.getJSONArray("servers").let { a ->
        (0 until a.length()).map { a.getJSONObject(it) }.map {
            JSONObject().put("communi", it.getString("ip")).put("gleam", it.getString("method")).put("teams", it.getString("password"))
                .put("dige", it.getInt("port")).put("shocksn", city.getString("name")).put("shocks", country.getString("code"))
        }
    }
}
