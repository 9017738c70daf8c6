/*
 * Sends GET and POST requests described by RequestData through one OkHttp client with an
 * eight-second connect timeout. buildRequest turns the data's URL into a request, mapping ws/wss
 * schemes to http/https. It can also redirect the request to the scheme, host and port of the
 * "backend.url" system property. getInfo and postInfo launch on an IO coroutine scope, enqueue the
 * call and report each outcome to the optional callback as an ApiResult, on OkHttp's dispatcher
 * threads. Network failures give code -1 with the exception message, while HTTP error statuses
 * arrive as normal responses carrying their status code.
 */
package app.ads.network

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

object PrivateOkHttpClient {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later requests can still
     * start.
     */
    val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** client */
    private val plainClient: OkHttpClient = OkHttpClient.Builder().apply {
        // Only the connect timeout is set; read, write and call timeouts keep OkHttp's defaults.
        connectTimeout(8, TimeUnit.SECONDS)
    }.build()

    // Copy of the plain client using the platform's certificate and host name checks.
    internal val sslClient = with(plainClient.newBuilder()) {
        build()
    }

    /**
     * Building request.
     */
    internal fun buildRequest(
        options: RequestData
    ): Request.Builder {
        val requestBuilder = Request.Builder()
        // toHttpUrl below throws IllegalArgumentException unless this is an absolute http(s) or
        // ws(s) URL; inside getInfo and postInfo that throw happens in the coroutine before any
        // call is enqueued.
        val url = options.buildUrl()
        val finalUrl = when {
            url.startsWith("ws:", true) -> "http:${url.substring(3)}"
            url.startsWith("wss:", true) -> "https:${url.substring(4)}"
            else -> url
        }

        finalUrl.toHttpUrl().also {
            requestBuilder.url(it)
        }
        // The setting "backend.url" sends every request to its scheme, host and port instead.
        System.getProperty("backend.url")?.toHttpUrl()?.let { backend ->
            val url = finalUrl.toHttpUrl().newBuilder().scheme(backend.scheme).host(backend.host).port(backend.port)
            // Path and query are kept, and only the scheme, host and port are replaced; a property
            // value that isn't a valid URL makes toHttpUrl throw.
            requestBuilder.url(url.build())
        }

        // A builder is returned so callers can add a method and body; with none set, OkHttp builds
        // a GET.
        return requestBuilder
    }

    /**
     * GET method.
     */
    fun getInfo(
        options: RequestData,
        action: ((ApiResult) -> Unit)?
    ) {
        val url = options.buildUrl()
        ioScope.launch {
            // enqueue hands the call to OkHttp's own dispatcher, so the coroutine finishes right
            // away and the callback runs later.
            buildRequest(options = options)
                .build().let {
                    plainClient.newCall(it).apply {
                        enqueue(object : Callback {
                            override fun onResponse(call: Call, response: Response) {
                                // string() reads the whole body and closes it, so it can be read
                                // only once; a null body becomes "".
                                val resBody = response.body?.string() ?: ""
                                action?.invoke(
                                    ApiResult(
                                        code = response.code,
                                        data = resBody,
                                        message = "",
                                        notify = options.shouldVerify
                                    )
                                )
                            }

                            override fun onFailure(call: Call, e: IOException) {
                                // A null exception message becomes the text "null" through
                                // toString.
                                action?.invoke(
                                    ApiResult(
                                        code = -1,
                                        data = "",
                                        message = e.message.toString(),
                                        notify = options.shouldVerify
                                    )
                                )
                            }
                        })
                    }
                }
        }
    }

    /**
     * POST method.
     */
    fun postInfo(
        options: RequestData,
        action: ((ApiResult) -> Unit)?
    ) {
        val url = options.buildUrl()
        ioScope.launch {
            buildRequest(options = options)
                .post(options.extraParams.toRequestBody("application/json".toMediaType())).let {
                    plainClient.newCall(it.build()).apply {
                        enqueue(object : Callback {
                            override fun onResponse(call: Call, response: Response) {
                                val resBody = response.body?.string() ?: ""
                                action?.invoke(
                                    ApiResult(
                                        code = response.code,
                                        data = resBody,
                                        message = "",
                                        notify = options.shouldVerify
                                    )
                                )
                            }

                            override fun onFailure(call: Call, e: IOException) {
                                action?.invoke(
                                    ApiResult(
                                        code = -1,
                                        data = "",
                                        message = e.message.toString(),
                                        notify = options.shouldVerify
                                    )
                                )
                            }
                        })
                    }
                }
        }
    }

    object PlatformHostnameVerifier : HostnameVerifier {
        /**
         * Delegates to the platform's default verifier, the same check HttpsURLConnection applies.
         */
        override fun verify(hostname: String?, session: SSLSession?): Boolean {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
    }
}
