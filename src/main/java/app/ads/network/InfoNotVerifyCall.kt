/*
 * Sends a RequestData asynchronously through PrivateOkHttpClient and turns each outcome into an
 * ApiResult for the optional action. A reply keeps its HTTP status and body text, while a network
 * failure becomes code -1 with empty data.
 */
package app.ads.network

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * 请求信息（不需要验证），不处理信息验证
 */
 fun infoNotVerifyCall(data: RequestData, action: ((ApiResult) -> Unit)?) {
    GlobalScope.launch {
        val api = PrivateOkHttpClient.buildRequest(data) // 请求内容
        val okClient = PrivateOkHttpClient.sslClient.newCall(api.build()) // 请求封装成call

        // enqueue returns at once, and the callbacks run later on OkHttp's worker threads, so
        // action is not called on the main thread.
        okClient.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) { //返回请求结果
                val str = response.body?.string() ?: ""
                val result = ApiResult(
                    code = response.code,
                    data = str,
                    message = "",
                    notify = data.shouldVerify
                )
                if (action != null) action!!.invoke(result)
            }

            override fun onFailure(call: Call, e: IOException) { //请求失败调用

                // When the exception has no message, e.message.toString() yields "null".
                val result = ApiResult(
                    code = -1, // 错误码 网络异常
                    data = "",
                    message = e.message.toString(),
                    notify = data.shouldVerify
                )
                if (action != null) action!!.invoke(result)
            }
        })

    }
}
